package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.context.Emitter;

import org.objectweb.asm.Label;

/** A jump target made only when some jump asks for it, and placed only then. */
public class LazyLabel {
    private Label label;

    public Label get() {
        if (label == null) {
            label = new Label();
        }
        return label;
    }

    public void emit(Emitter emitter) {
        if (label != null) {
            emitter.emit(label);
        }
    }
}
