/*
 * Abstract base that stores the arity given to its constructor and returns it from h(); toString,
 * when g is null, renders through gq0.a.a and checks the result with mp0.f, otherwise it uses the
 * superclass text.
 */
package unnamed;

public abstract class a01 extends cm implements t20<Object> {
    public a01(int arity, bm<Object> continuation) {
        super(continuation);
        this.j = arity;
    }

    public final int j;

    @Override
    public final int h() {
        return j;
    }

    @Override
    public final String toString() {
        String description;
        if (g == null) {
            description = gq0.a.a(this);
            mp0.f(description, "Reflection.renderLambdaToString(this)");
        } else {
            description = super.toString();
        }
        return description;
    }
}
