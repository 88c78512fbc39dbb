package unnamed;

import java.io.Serializable;

/**
 * A base class for lambdas with a known arity, the number of function parameters.
 */
public abstract class ArityLambda<R> implements FunctionWithArity<R>, Serializable {
        /**
         * The number of function parameters this lambda takes.
         */
        public final int arity;
        @Override
        public final int getArity() {
                return arity;
        }

        @Override
        public final String toString() {
            // A null rendering fails the check and throws instead of being returned.
            String description = Reflection.factory.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(description, "Reflection.renderLambdaToString(this)");
            return description;
        }

    public ArityLambda(int arity) {
        this.arity = arity;
    }
}
