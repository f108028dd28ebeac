package net.garvavex.zombieDefense.businessLogic;

/**
 * Two values kept together, read through the public fields.
 */
public class Pair<F, S> {
    public F First;
    public S Second;

    public Pair(F first, S second) {
        First = first;
        Second = second;
    }
}
