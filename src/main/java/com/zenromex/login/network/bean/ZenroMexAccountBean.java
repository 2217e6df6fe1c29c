/*
 * Wraps a list of login accounts, each holding a head image URL, a token, a user name, a uid and a
 * selected flag. The list starts empty and is returned by reference, so callers add, remove or
 * reorder accounts on it directly; the setter swaps in another list and accepts null.
 */
package com.zenromex.login.network.bean;

import java.util.ArrayList;

/**
 * 登录返回的信息
 */
public class ZenroMexAccountBean implements LetvBaseBean
{
    private ArrayList<AccountBean> accountBeanList = new ArrayList<AccountBean>();
    
    public ArrayList<AccountBean> getAccountBeanList()
    {
        return accountBeanList;
    }

    
    public void setAccountBeanList(ArrayList<AccountBean> accountBeanList)
    {
        this.accountBeanList = accountBeanList;
    }


    /**
     * Plain account record; its string fields are null until set.
     */
    public static class AccountBean implements LetvBaseBean
    {
        private String headUrl;
        private String token;
        private String userName;
        private String uid;
        /**
         * Each account keeps its own flag, and nothing here limits the list to a single selected
         * account.
         */
        private boolean selected = false;
        
        public String getHeadUrl()
        {
            return headUrl;
        }

        public String getToken()
        {
            return token;
        }

        
        public String getUid()
        {
            return uid;
        }

        
        public String getUserName()
        {
            return userName;
        }

        
        public void setHeadUrl(String headUrl)
        {
            this.headUrl = headUrl;
        }

            
        public void setToken(String token)
        {
            this.token = token;
        }

        
        public void setUid(String uid)
        {
            this.uid = uid;
        }

        
        public void setUserName(String userName)
        {
            this.userName = userName;
        }


        
        public boolean isSelected()
        {
            return selected;
        }


        
        /**
         * Changes only this account's flag; other accounts in the list keep theirs.
         */
        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }
    }

}
