/*
 * Wires a repository over a remote source built on the router and a local source built on the
 * storage. RepositoryFactory.initialize must run before any getter, because reading an unset
 * lateinit field throws.
 */
package app.survey

class RemoteDataSource(val router: SurveyRouter)

class LocalDataSource(val storage: Storage)

class Repository(val remote: RemoteDataSource, val local: LocalDataSource)

/**
 * Builds the data layer over the router and the storage.
 */
object RepositoryFactory {
    private lateinit var remote: RemoteDataSource
    private lateinit var local: LocalDataSource
    private lateinit var repository: Repository

    fun initialize(router: SurveyRouter, storage: Storage) {
        remote = RemoteDataSource(router)
        local = LocalDataSource(storage)
        // Built last, so it holds the two sources made in this same call.
        repository = Repository(remote, local)
    }

    fun remoteDataSource() = remote

    fun localDataSource() = local

    fun repository() = repository
}
