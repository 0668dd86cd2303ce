package splash;

/**
 * Told by SplashPresenter when the subject list has been loaded or restored.
 */
public interface SplashView {
    void onSubjectsLoaded();
}
