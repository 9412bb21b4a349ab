/*
 * The methods the page calls from JavaScript under the name GLive, which PageLoader registers.
 * WebView calls them on a background thread, so ShowKeyboard posts its work to the UI thread; the
 * other methods set GLLiveActivity's static login state or open its dialogs and popups. The page
 * is expected to report the auto-login flag and the password before the user name, because only
 * getUserName writes the credentials to storage.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.webkit.JavascriptInterface;

final class GLiveJavascriptInterface {
    final GLLiveActivity activity;

    GLiveJavascriptInterface(GLLiveActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void ShowKeyboard(String oldValue, String type, String placeHolder) {
        GLLiveActivity.activeInstance.runOnUiThread(new ShowKeyboardTask(this, oldValue, type, placeHolder));
    }

    @JavascriptInterface
    public final void getAutoLogin(String login) {
        // Any value other than "1" turns autoLogin off.
        if (login.equals("1")) {
            GLLiveActivity.autoLogin = true;
        } else {
            GLLiveActivity.autoLogin = false;
        }

    }

    @JavascriptInterface
    public final void getLoginPage(String logoff) {
        // A log-off clears both the credentials held in memory and the stored ones; any other
        // value changes nothing.
        if (logoff.equals("yes")) {
            GLLiveActivity.savedUsername = "";
            GLLiveActivity.savedPassword = "";
            GLLiveActivity.saveUsername(null);
            GLLiveActivity.savePassword(null);
        }

    }

    @JavascriptInterface
    public final void getPassword(String password) {
        GLLiveActivity.savedPassword = password;
    }

    @JavascriptInterface
    public final void getQuickLogin(String quickLogin) {
        if (quickLogin.equals("yes")) {
            // A quick login answering yes leaves the portal by the same call the exit dialog's yes
            // button makes.
            this.activity.showExitDialog(false);
        }

    }

    @JavascriptInterface
    public final void getUserId(String userId) {
        GLLiveActivity.userId = userId;
    }

    @JavascriptInterface
    public final void getUserName(String user) {
        // The name is held lower-cased, so Player1 is kept as player1.
        GLLiveActivity.savedUsername = user.toLowerCase();

        // Saving needs a password from an earlier getPassword call. If getUserName comes first, or
        // auto-login is off, neither value is written to storage.
        if (GLLiveActivity.autoLogin && !GLLiveActivity.savedPassword.equals("")) {
            GLLiveActivity.saveUsername(GLLiveActivity.savedUsername);
            GLLiveActivity.savePassword(GLLiveActivity.savedPassword);
        }

    }

    @JavascriptInterface
    public final void showPopupMessage(String message, boolean hasClose) {
        // Each image is read from the cache once and then kept in a static field for later popups.
        // It stays null until LoginRunnable has cached the file.
        if (GLLiveActivity.icon == null) {
            GLLiveActivity.icon = GLLiveActivity.readFromCache("GLIcon.png");
        }

        if (GLLiveActivity.header == null) {
            GLLiveActivity.header = GLLiveActivity.readFromCache("GLHeader.png");
        }

        GLLiveActivity.showPopupMessage(GLLiveActivity.getActivityContext(), this.activity.layout, message, hasClose, GLLiveActivity.icon, GLLiveActivity.header);
    }
}
