/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.norlerel.android.modules.imap.impl;

class ImapHeaderFeild {
}
