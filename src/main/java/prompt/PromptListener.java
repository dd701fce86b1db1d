package prompt;

/**
 * The three answers of an AppRater dialog.
 */
public interface PromptListener {
    void onCancel();

    void onNo();

    void onYes();
}
