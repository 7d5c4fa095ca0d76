/*
 * Returns the user profile held by ProviderFactory, for use as a lazy initializer.
 */
package app.survey

object UserProfileProvider : () -> UserProfile {
    override fun invoke(): UserProfile {
        return ProviderFactory.userProfile()
    }
}
