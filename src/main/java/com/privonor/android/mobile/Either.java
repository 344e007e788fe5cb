/*
 * Holds exactly one of two values, a left or a right, and offers combinators to build, transform,
 * chain and unwrap them. In this code the left carries an Error and the right carries the result.
 * mapRight and flatMapRight run only on a Right and pass a Left through unchanged, so chained
 * validation steps stop at the first failure. One untyped field holds the value and an int tag
 * records the side; the typed getters cast the value back without checking the tag.
 */
package com.privonor.android.mobile;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class Either<A, B> {

    /**
     * Source-retention IntDef: lint restricts the tag to these two constants, and nothing of it
     * exists at runtime.
     */
    @SuppressWarnings("WeakerAccess")
    @IntDef({Type.LEFT, Type.RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    private @interface Type {

        int LEFT = 0;
        int RIGHT = 1;

    }

    @Type
    private final int type;

    @Nullable
    private final Object value;

    private <T> Either(@Type int type, @Nullable T value) {
        this.type = type;
        this.value = value;
    }

    @NonNull
    public static <A, B> Either<A, B> left(A value) {
        return new Either<>(Type.LEFT, value);
    }

    @NonNull
    public static <B> Either<Unit, B> leftUnit() {
        return new Either<>(Type.LEFT, Unit.getInstance());
    }

    @NonNull
    public static <A, B> Either<A, List<B>> merge(List<Either<A, B>> list) {
        return list.stream()
            .reduce(
                Either.right(Collections.emptyList()),
                (ab, p) -> ab
                    .flatMapRight(abs -> p.mapRight(item -> ListUtils.append(abs, item))),
                (ab, q) -> ab
                    .flatMapRight(abs -> q.mapRight(other -> ListUtils.concat(abs, other))));
    }

    public static <A, B> Either<A, B> ofBoolean(
        boolean condition,
        Supplier<? extends A> leftSupplier,
        Supplier<? extends B> rightSupplier) {
        // Only the supplier for the chosen side is invoked.
        return condition ? right(rightSupplier.get()) : left(leftSupplier.get());
    }

    public static <A, B> Either<A, B> ofMaybe(Maybe<B> maybe, Supplier<A> nothingMapper) {
        return maybe.toEither(nothingMapper);
    }

    @NonNull
    public static <A, B> Either<A, B> ofNullable(@Nullable B value, Supplier<? extends A> leftSupplier) {
        // The supplier is invoked only when value is null.
        return value == null ? left(leftSupplier.get()) : right(value);
    }

    public static <A, B> Either<A, B> ofOptional(Optional<B> optional, Supplier<A> leftSupplier) {
        return OptionalUtils.fold(optional, Either::right, () -> left(leftSupplier.get()));
    }

    @NonNull
    public static <A, B> Either<A, B> right(B value) {
        return new Either<>(Type.RIGHT, value);
    }

    @NonNull
    public static <A> Either<A, Unit> rightUnit() {
        return new Either<>(Type.RIGHT, Unit.getInstance());
    }

    public Optional<A> asLeft() {
        return isLeft() ? Optional.of(getLeft()) : Optional.empty();
    }

    public Maybe<A> asMaybeLeft() {
        return isLeft() ? Maybe.of(getLeft()) : Maybe.none();
    }

    public Maybe<B> asMaybeRight() {
        return isRight() ? Maybe.of(getRight()) : Maybe.none();
    }

    public Optional<B> asRight() {
        return isRight() ? Optional.of(getRight()) : Optional.empty();
    }

    public boolean containsLeft(Function<A, Boolean> f) {
        return isLeft() && f.apply(getLeft());
    }

    public boolean containsRight(Function<B, Boolean> f) {
        return isRight() && f.apply(getRight());
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Either)) {
            return false;
        }

        Either<?, ?> other = (Either<?, ?>) obj;
        // Both the side and the value count, so left(x) is not equal to right(x).
        return type == other.type
            && Objects.equals(value, other.value);
    }

    /**
     * On a Right this instance is reused through an unchecked cast, which holds because only the
     * unused left type changes.
     */
    public <A1> Either<A1, B> flatMapLeft(Function<A, Either<A1, B>> f) {
        // noinspection unchecked
        return isLeft() ? f.apply(getLeft()) : (Either<A1, B>) this;
    }

    public <B1> Either<A, B1> flatMapRight(Function<B, Either<A, B1>> f) {
        // noinspection unchecked
        return isRight() ? f.apply(getRight()) : (Either<A, B1>) this;
    }

    public <U> U fold(Function<A, ? extends U> leftFn, Function<B, ? extends U> rightFn) {
        return isLeft() ? leftFn.apply(getLeft()) : rightFn.apply(getRight());
    }

    @SuppressWarnings("unchecked")
    public A getLeft() {
        return (A) value;
    }

    public A getLeftOr(Function<B, A> or) {
        return fold(a -> a, or);
    }

    @NonNull
    public A getLeftOrThrow() throws IllegalStateException {
        if (!isLeft()) {
            throw new IllegalStateException("Either is not left");
        }

        return getLeft();
    }

    @SuppressWarnings("unchecked")
    public B getRight() {
        return (B) value;
    }

    public B getRightOr(Function<A, B> or) {
        return fold(or, b -> b);
    }

    @Nullable
    public B getRightOr(@Nullable B value) {
        // Returns the given fallback, which may be null, when this is a Left.
        return fold(a -> value, b -> b);
    }

    @NonNull
    public B getRightOrThrow() throws IllegalStateException {
        if (!isRight()) {
            throw new IllegalStateException("Either is not right");
        }

        return getRight();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two methods consistent.
        return Objects.hash(type, value);
    }

    public void ifLeft(Consumer<? super A> consumer) {
        if (isLeft()) {
            consumer.accept(getLeft());
        }
    }

    public void ifRight(Consumer<? super B> consumer) {
        if (isRight()) {
            consumer.accept(getRight());
        }
    }

    public boolean isLeft() {
        return type == Type.LEFT;
    }

    public boolean isRight() {
        return type == Type.RIGHT;
    }

    public <A1, B1> Either<A1, B1> mapBoth(Function<A, A1> mapLeft, Function<B, B1> mapRight) {
        // Exactly one of the two functions runs, and the side is kept.
        return isLeft()
            ? left(mapLeft.apply(getLeft()))
            : right(mapRight.apply(getRight()));
    }

    public <A1> Either<A1, B> mapLeft(Function<A, A1> f) {
        // noinspection unchecked
        return isLeft() ? left(f.apply(getLeft())) : (Either<A1, B>) this;
    }

    public <B1> Either<A, B1> mapRight(Function<B, B1> f) {
        // noinspection unchecked
        return isRight() ? right(f.apply(getRight())) : (Either<A, B1>) this;
    }

    public Either<B, A> swap() {
        // Moves the value to the other side: left(e) becomes right(e).
        return isLeft() ? right(getLeft()) : left(getRight());
    }

    @Override
    public String toString() {
        return isLeft()
            ? "Either.left(" + value + ")"
            : "Either.right(" + value + ")";
    }

    public void voidFold(Consumer<? super A> leftConsumer, Consumer<? super B> rightConsumer) {
        if (isLeft()) {
            leftConsumer.accept(getLeft());
        } else {
            rightConsumer.accept(getRight());
        }
    }

}
