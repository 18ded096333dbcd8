// Host stand-in: a text input that offers completions.
package oracle.dbtools.raptor.ui.controls;

import oracle.javatools.controls.completionfield.CompletionTextField;
import oracle.javatools.controls.completionfield.FieldInsightProvider;

public class CompletionTextAction extends TextBoxActionControl {

    public CompletionTextAction(String name, String prompt, String value, FieldInsightProvider provider) {
        super(name, prompt, value, field(provider));
    }

    private static CompletionTextField field(FieldInsightProvider provider) {
        CompletionTextField field = new CompletionTextField();
        field.setInsightProvider(provider);
        return field;
    }
}
