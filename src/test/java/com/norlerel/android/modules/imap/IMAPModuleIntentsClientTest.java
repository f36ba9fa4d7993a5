/*
 * Checks that IMAPModuleIntentsClient, once a listener is registered, turns local broadcasts built
 * by IMAPModule.Intents into calls on IMAPModule.ImapListener with the same arguments in the same
 * order. The listener is a java.lang.reflect.Proxy that records each call as its method name plus
 * Arrays.deepToString of its arguments, so the interface needs no implementation and the whole
 * sequence is compared as one list of strings. Nothing is recorded until the main looper is idled,
 * because LocalBroadcastManager dispatches sendBroadcast later through a handler on that looper.
 */
package com.norlerel.android.modules.imap;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.norlerel.android.modules.imap.impl.ImapMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMAPModuleIntentsClientTest {

    @Test
    public void theModulesConfirmationsReachTheListenerWithTheirCodesAndLongRequestIds() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        new IMAPModuleIntentsClient(context).registerListener((IMAPModule.ImapListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { IMAPModule.ImapListener.class },
                (proxy, method, args) -> {
                    // Records the calls in the order they arrive, so the final assertion checks
                    // both the argument values and the dispatch order.
                    heard.add(method.getName() + " " + Arrays.deepToString(args));
                    return null;
                }));
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(context);
        // The request id 5000000000 is larger than Integer.MAX_VALUE (2147483647), so it appears
        // unchanged in the recorded string only if it stays a long from intent to listener.
        local.sendBroadcast(IMAPModule.Intents.SetMsgFlagsCnfJni(context, 0, 3, 42, 5000000000L));
        local.sendBroadcast(IMAPModule.Intents.SetVMPinChangeCnfJni(context, 5, 5000000001L));
        // The factories deleteMessageCnf and getAllMessagesCnf are expected to reach the listener
        // methods deleteMessageCnfJni and getAllMessagesCnfJni, whose names differ from the
        // factories'.
        local.sendBroadcast(IMAPModule.Intents.deleteMessageCnf(context, 0, "Inbox", 1, 7));
        local.sendBroadcast(IMAPModule.Intents.getAllMessagesCnf(context, 31, 0, new ImapMsg[0]));
        local.sendBroadcast(IMAPModule.Intents.sendGreetingCnfJni(context, 12, 4, -1));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Arrays.deepToString prints the empty ImapMsg array nested in the argument list as [],
        // which produces "[31, 0, []]".
        assertEquals(Arrays.asList(
                "SetMsgFlagsCnfJni [0, 3, 42, 5000000000]",
                "SetVMPinChangeCnfJni [5, 5000000001]",
                "deleteMessageCnfJni [0, Inbox, 1, 7]",
                "getAllMessagesCnfJni [31, 0, []]",
                "sendGreetingCnfJni [12, 4, -1]"), heard);
    }
}
