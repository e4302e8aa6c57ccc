package com.drarara.app.ui.hub

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.BusinessConversationOpenResult
import com.drarara.app.model.Club
import com.drarara.app.model.FirebaseClubRepository
import com.drarara.app.model.FirebaseFriendRepository
import com.drarara.app.model.FirebaseGroupRepository
import com.drarara.app.model.LocalGroup
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.ui.TestAccounts
import org.robolectric.Shadows.shadowOf

/** People of the messages tests, made and joined through the app's own repositories. */
object HubPeople {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Signs [email] in again as the app's sign-in does. */
    fun signIn(email: String) {
        val context: Context = ApplicationProvider.getApplicationContext()
        FirebaseAuthRepository(context, AndroidSessionStore(context)).signInWithEmail(email, "secret123") {}
        idle()
    }

    /** Meera's pending requests: from Ana and Bob, and hers to Carl; Dev is a stranger. Meera stays signed in. */
    fun requests() {
        TestAccounts.local("dev@example.org", "Dev Patel", "dev_patel")
        val carl = TestAccounts.local("carl@example.org", "Carl Diaz", "carl_diaz")
        val meera = TestAccounts.local("meera@example.org", "Meera Shah", "meera_shah")
        FirebaseFriendRepository().sendFriendRequest(carl.userId) {}
        idle()
        for ((email, name) in listOf("ana" to "Ana Costa", "bob" to "Bob Lee")) {
            TestAccounts.local("$email@example.org", name, name.lowercase().replace(' ', '_'))
            FirebaseFriendRepository().sendFriendRequest(meera.userId) {}
            idle()
        }
        signIn("meera@example.org")
    }

    /** Meera wrote to the business Lake Cafe; she stays signed in. */
    fun customer() {
        val cafe = TestAccounts.business("cafe@example.org", "Lake Cafe", "lake_cafe")
        TestAccounts.local("meera@example.org", "Meera Shah", "meera_shah")
        FirebaseFriendRepository().ensureBusinessCustomerConversation(cafe) { result ->
            val opened = result as BusinessConversationOpenResult.Success
            FirebaseFriendRepository().sendMessage(opened.conversationId, "A table for two tonight?") {}
        }
        idle()
    }

    /**
     * Ana's clubs: Ana opened Lake Runners' chat, which Meera joined; Meera asked to join private
     * Night Owls. Meera stays signed in.
     */
    fun clubs() {
        val ana = TestAccounts.local("ana@example.org", "Ana Costa", "ana_costa")
        val clubs = listOf("runners" to "Lake Runners", "owls" to "Night Owls").map { (id, name) ->
            Club(id, ana.userId, "Ana Costa", name, "Sports", "$name of Udaipur", "Udaipur", "Sector 5", "2 km", 1, id == "owls", "active")
        }
        clubs.forEach { FirebaseClubRepository().createOwnedClub(it) {} }
        idle()
        FirebaseFriendRepository().ensureClubConversation(clubs[0]) {}
        idle()
        TestAccounts.local("meera@example.org", "Meera Shah", "meera_shah")
        FirebaseClubRepository().joinPublicClub(clubs[0]) {}
        FirebaseClubRepository().requestPrivateClub(clubs[1]) {}
        idle()
    }

    /**
     * Ana's groups, Ana being Meera's friend: public Lake Walkers, and private Book Readers and
     * Chess Circle that Meera is invited to. Bob makes three neighbours in Sector 5, Udaipur.
     */
    fun groups() = friends { meeraUid ->
        val groups = FirebaseGroupRepository()
        val ana = groups.currentUserUid()!!
        for ((id, name, privacy) in listOf(Triple("walkers", "Lake Walkers", "public"), Triple("readers", "Book Readers", "private"), Triple("chess", "Chess Circle", "private"))) {
            val group = LocalGroup(id, name, "$name of Udaipur", city = "Udaipur", privacy = privacy, createdByUid = ana, createdByName = "", createdByUsername = "")
            groups.createGroup(group) {}
            idle()
            if (privacy == "private") groups.inviteFriend(group, meeraUid) {}
            idle()
        }
        TestAccounts.local("bob@example.org", "Bob Lee", "bob_lee")
    }

    /**
     * Ana and Meera become friends (Meera asks, Ana accepts, Ana writes first); [asAna] then runs
     * signed in as Ana, given Meera's uid. Meera stays signed in. Returns Ana's uid.
     */
    fun friends(asAna: (String) -> Unit = {}): String {
        val ana = TestAccounts.local("ana@example.org", "Ana Costa", "ana_costa")
        val meera = TestAccounts.local("meera@example.org", "Meera Shah", "meera_shah")
        FirebaseFriendRepository().sendFriendRequest(ana.userId) {}
        idle()
        signIn("ana@example.org")
        val requests = mutableListOf<String>()
        FirebaseFriendRepository().observeIncomingRequests({ list -> requests += list.map { it.requestId } }, {})
        idle()
        FirebaseFriendRepository().acceptFriendRequest(requests.last()) {}
        idle()
        val conversations = mutableListOf<String>()
        FirebaseFriendRepository().observeDirectConversations({ list -> conversations += list.map { it.conversationId } }, {})
        idle()
        FirebaseFriendRepository().sendMessage(conversations.last(), "Welcome to Udaipur!") {}
        idle()
        asAna(meera.userId)
        signIn("meera@example.org")
        return ana.userId
    }
}
