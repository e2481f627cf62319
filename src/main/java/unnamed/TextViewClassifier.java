/*
 * Supplies the text classifier for one TextView: the one set explicitly, otherwise whatever the
 * system classification service offers.
 */
package unnamed;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

import androidx.core.util.Preconditions;

public final class TextViewClassifier {

    public TextClassifier classifier;
    public TextView textView;

    public TextViewClassifier(TextView textView) {
        Preconditions.checkNotNull(textView);
        this.textView = textView;
    }

    /**
     * The fallback is not stored, so each call asks the service again until setTextClassifier
     * stores a non-null value; setting null restores the fallback.
     */
    public TextClassifier getTextClassifier() {
        if (classifier == null) {
            // fall back to the system classifier, or NO_OP if there is none
            TextClassificationManager manager = textView.getContext().getSystemService(TextClassificationManager.class);
            return manager != null ? manager.getTextClassifier() : TextClassifier.NO_OP;
        }
        return this.classifier;
    }

    public void setTextClassifier(TextClassifier classifier) {
        this.classifier = classifier;
    }
}
