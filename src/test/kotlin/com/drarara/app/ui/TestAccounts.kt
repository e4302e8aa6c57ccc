package com.drarara.app.ui

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.model.AccountType
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.UserProfile
import com.drarara.app.model.defaultUserProfile
import com.drarara.app.platform.AndroidSessionStore
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import org.robolectric.Shadows.shadowOf

/**
 * Accounts made through the app's own FirebaseAuthRepository on the stand-ins, as sign-up and setup
 * leave them. The last one made stays signed in, so MainActivity started afterwards opens on it;
 * call before the compose rule (RuleChain.outerRule) or make other people first.
 */
object TestAccounts {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    // Robolectric makes a new Application for each test; the stand-ins' accounts start empty with it.
    private var testApplication: Context? = null

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** An account that signed up and has not done its setup yet. */
    fun signUp(type: AccountType, email: String): FirebaseAuthRepository {
        if (testApplication !== context) {
            FirebaseApp.clearInstancesForTest()
            testApplication = context
        }
        FirebaseApp.initializeApp(context)
        FirebaseAuth.getInstance().signOut()
        return FirebaseAuthRepository(context, AndroidSessionStore(context)).also {
            it.selectAccountType(type)
            it.createAccountWithEmail(email, "secret123") {}
            idle()
        }
    }

    /** A local person with a finished profile (username without its @). */
    fun local(email: String, fullName: String, username: String, city: String = "Udaipur"): UserProfile {
        val auth = signUp(AccountType.LocalUser, email)
        val profile = defaultUserProfile.copy(
            userId = FirebaseAuth.getInstance().currentUser!!.uid, fullName = fullName, username = username,
            avatarValue = fullName.take(2), currentCity = city, hometown = city,
        )
        auth.completeLocalUserSetup(profile) {}
        idle()
        return profile
    }

    /** A business with a finished setup (handle without business@). */
    fun business(email: String, name: String, handle: String, category: String = "Cafe", city: String = "Udaipur"): BusinessProfile {
        val auth = signUp(AccountType.Business, email)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val profile = BusinessProfile(
            businessId = "", ownerAccountId = uid, businessName = name, businessHandle = handle, category = category,
            description = "$name in $city", avatarValue = name.take(2), verifiedPhone = "", verifiedEmail = email, city = city,
            neighborhood = "Sector 5", publicAddress = "Lake road", openingHours = "9-21", services = listOf("Coffee"),
            showPhone = false, showEmail = false, showAddress = true, allowCustomerMessages = true,
            accountVerificationStatus = "Verified", createdAt = System.currentTimeMillis(),
        )
        auth.completeBusinessSetup(profile) {}
        idle()
        return profile
    }
}
