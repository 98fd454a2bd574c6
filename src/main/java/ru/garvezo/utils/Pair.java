package ru.garvezo.utils;

/**
 * Класс для хранения данных в виде тройки значений
 *
 * @param <L> тип левого элемента
 * @param <R> тип правого элемента
 * @param <N> ненужное, с точки зрения первых двух генериков, поле
 */
public class Pair<L, R, N> {
    private final L left;
    private final R right;
    private final N neutral;

    public Pair(L left, R right, N n) {
        this.left = left;
        this.right = right;
        this.neutral = n;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }

    public N getNeutral() {
        return neutral;
    }

    @Override
    public int hashCode() {
        return left.hashCode() ^ right.hashCode() ^ neutral.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) return false;
        Pair pairo = (Pair) o;
        return this.left.equals(pairo.getLeft()) &&
                this.right.equals(pairo.getRight()) &&
                this.neutral.equals(pairo.getNeutral());
    }
}
