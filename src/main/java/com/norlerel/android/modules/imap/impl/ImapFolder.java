package com.norlerel.android.modules.imap.impl;

/** Simple Object to hold Imap Folder Details */
public class ImapFolder {
    public String m_strFolderName = null; // Folder

    public String m_szFolderPath = null; // Path

    public boolean m_boolRecursive = false;

    public int m_nMode;

    public boolean m_bOpen;

    /**
     * Stays null from construction until messages are attached; m_nMsgCount is set on its own and
     * need not match this array's length.
     */
    public ImapMsg imapMsgs[]; // messages of this folder

    public int m_nMsgCount;

    /** Status values of an IMAP folder */
    class ImapFolderStatus {
        /**
         * Non-static inner class, so an instance needs an enclosing ImapFolder.
         */
        public int m_count;

        public int m_recent;

        public int m_unseen;

        public int m_uidValidity;

        public int m_uidNext;

        public int m_highestModSeq;
    }

    /**
     * Constructor for object ImapFolder.
     * 
     * @param m_strFolderName
     *            - folder name
     * @param m_szFolderPath
     *            - folder path
     * @param m_boolRecursive
     *            - Recursive mode ON or OFF
     * @param m_nMode
     *            - folder mode
     * @param m_bOpen
     *            - open flag
     * @param m_nMsgCount
     *            - msgcount associated with imap folder
     */
    public ImapFolder(String m_strFolderName, String m_szFolderPath,
            boolean m_boolRecursive, int m_nMode, boolean m_bOpen,
            int m_nMsgCount) {
        super();

        this.m_strFolderName = m_strFolderName;
        this.m_szFolderPath = m_szFolderPath;
        this.m_boolRecursive = m_boolRecursive;
        this.m_nMode = m_nMode;
        this.m_bOpen = m_bOpen;
        this.m_nMsgCount = m_nMsgCount;
        imapMsgs = null;
    }

    /**
     * Identity rests on the folder path alone, matching equals. Two folders with the same path but
     * different names or counts are equal. A null path hashes to 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((m_szFolderPath == null) ? 0 : m_szFolderPath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ImapFolder other = (ImapFolder) obj;
        // Two folders with null paths are equal to each other.
        if (m_szFolderPath == null) {
            if (other.m_szFolderPath != null)
                return false;
        } else if (!m_szFolderPath.equals(other.m_szFolderPath))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "ImapFolder [m_strFolderName=" + m_strFolderName
                + ",m_szFolderPath=" + m_szFolderPath + ",m_boolRecursive="
                + m_boolRecursive + ",m_nMode=" + m_nMode + ",m_bOpen="
                + m_bOpen + ",m_nMsgCount" + +m_nMsgCount + "]";
    }

}
