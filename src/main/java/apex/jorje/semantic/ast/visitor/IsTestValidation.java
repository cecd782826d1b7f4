/*
 * Adds one error to the type context for each method with test or test-setup modifiers in a class
 * not itself marked as a test.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.services.I18nSupport;

/**
 * Test methods are declared only in test classes.
 */
public final class IsTestValidation {
    private IsTestValidation() {
    }

    public static void validate(TypeContext context, UserClass node) {
        if (context.getModifiers().isTest()) {
            return;
        }
        for (Method method : node.getMethods()) {
            // Methods whose info is not yet resolved are skipped.
            if (method.getMethodInfo() != null && method.getMethodInfo().getModifiers().isTestOrTestSetup()) {
                context.addError(method, I18nSupport.getLabel("test.methods.must.be.in.test.classes", method.getName().getValue()));
            }
        }
    }
}
