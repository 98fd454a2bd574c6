package ru.garvezo.utils;

import android.support.v4.util.ObjectsCompat;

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
        return ObjectsCompat.hashCode(left) ^ ObjectsCompat.hashCode(right) ^ ObjectsCompat.hashCode(neutral);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) return false;
        Pair pairo = (Pair) o;
        return ObjectsCompat.equals(this.left, pairo.getLeft()) &&
                ObjectsCompat.equals(this.right, pairo.getRight()) &&
                ObjectsCompat.equals(this.neutral, pairo.getNeutral());
    }
}
