/*
 * Declares the view callbacks the account presenter drives: user info and logout.
 */
package com.talrirex.smarthome.account

class AccountContract {

    interface AccountContractView {

        fun showUserInfo(nickname: String, picture: String)

        fun onLogout()

    }

}
