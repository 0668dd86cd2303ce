package listener;

import com.belvinia.evnenia.mvp.presenter.LoginPageType;
import com.belvinia.evnenia.mvp.presenter.SendCodeToPhoneType;

/**
 * What the login, registration and profile pages (view.view.*) ask of the screen that shows them.
 */
public interface ActionListener {
    /** Log in with an account and password, or a phone and code. */
    void login(LoginPageType pageType, String account, String password, String code);

    /** Send a verification code; codeType is "msg" (SMS) or "voice". */
    void sendCode(LoginPageType pageType, String phone, String area, String codeType, SendCodeToPhoneType type);

    /** Set a new password (forgotten, changed, or with a phone being bound). */
    void submitNewPassword(LoginPageType pageType, String phone, String code, String password);

    /** Pick the phone's area code. */
    void onSwitchArea(LoginPageType pageType);

    /** Show another login page. */
    void switchPage(LoginPageType pageType);

    /** Switch from password login to the code (or forgotten password) page. */
    void switchToYzm();

    /** Pick a new avatar image. */
    void onPickAvatar();

    /** Save the profile; sex is true for male. */
    void onSubmit(String nick, String address, String province, String city, boolean sex);
}
