package unnamed;

public interface ValueMapper<I extends Object, O extends Object> {
    O apply(I input);
}
