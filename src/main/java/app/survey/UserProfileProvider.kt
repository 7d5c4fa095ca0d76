package app.survey

/**
 * Lazy source for the profile, read from ProviderFactory.
 */
object UserProfileProvider : () -> NetworkInfo3 {
    override fun invoke(): NetworkInfo3 {
        return ProviderFactory.userProfile()
    }
}
