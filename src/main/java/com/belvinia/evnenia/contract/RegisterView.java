package com.belvinia.evnenia.contract;

/**
 * The screen PasswordPresenter reports to (register and password reset). Steps: 2 SMS code sent,
 * 5 voice code sent, 3 registered, 4 password reset, 7 the login after them failed.
 */
public interface RegisterView {

    /** A request of the step succeeded; the screen starts the next one. */
    void onNextStep(int step);

    void onStepResult(int step, boolean isSuccess);

    /** Logged in after registering. */
    default void onRegisterResult(boolean isEmail) {
    }

    /** Logged in with the new password; complate tells whether the profile is complete. */
    default void onResetSuccess(boolean complate) {
    }
}
