package com.privonor.android.mobile;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Represents an optional value, similar to {@link Optional}.
 *
 * @param <T> the type of the held value.
 */
public final class Maybe<T> {
    private final Object value;

    /**
     * @return a {@link Maybe} holding the value if {@code optional} has a value and {@link Maybe#none} otherwise.
     */
    public static <T> Maybe<T> fromOptional(Optional<T> optional) {
        // An Optional never holds null, so this never produces a some holding null.
        return optional.isPresent() ? Maybe.of(optional.get()) : Maybe.none();
    }

    /**
     * @return a {@link Maybe} which has no value.
     */
    @SuppressWarnings("unchecked")
    public static <T> Maybe<T> none() {
        // The unchecked cast holds for every T, because get() never returns a value from none.
        return (Maybe<T>) NoneInstanceHolder.INSTANCE;
    }

    /**
     * @return a {@link Maybe} wrapping the supplied value.
     */
    public static <T> Maybe<T> of(final T value) {
        // Does not reject null: of(null) is a some holding null, and get() returns null for it.
        // Use ofNullable to turn null into none.
        return new Maybe<>(value);
    }

    /**
     * @return a {@link Maybe} holding the value if it is not {@code null} and {@link Maybe#none} otherwise.
     */
    public static <T> Maybe<T> ofNullable(final T value) {
        return value == null ? none() : of(value);
    }

    public static <T> Maybe<T> when(final boolean cond, final Supplier<? extends T> supplier) {
        // The supplier runs only when cond is true; a null result gives none.
        return cond ? ofNullable(supplier.get()) : none();
    }

    @SuppressWarnings("unchecked")
    public static <T> Maybe<T> whenFlat(final boolean cond, final Supplier<? extends Maybe<? extends T>> supplier) {
        // The supplier runs only when cond is true and must not return null.
        return cond ? (Maybe<T>) Objects.requireNonNull(supplier.get()) : none();
    }

    // ----- Methods ------

    /**
     * @return {@code true} if this instance holds a value matching the supplied {@code predicate}
     * and {@code false} otherwise, also if no value is present.
     *
     * @throws NullPointerException if the value is present and the given predicate is {@code null}.
     */
    public boolean contains(final Predicate<? super T> predicate) {
        return isSome() && predicate.test(get());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof Maybe<?>)) {
            return false;
        }

        final Maybe<?> thatValue = (Maybe<?>) other;
        // Two somes holding null are equal. hashCode stays consistent because it hashes the same
        // field.
        return Objects.equals(value, thatValue.value);
    }

    /**
     * @return this instance if it holds a value which matches {@code predicate} and
     * {@link Maybe#none} otherwise.
     *
     * @throws NullPointerException if the value is present and the given predicate is {@code null}.
     */
    public Maybe<T> filter(final Predicate<? super T> predicate) {
        return (this.isSome() && predicate.test(get())) ? this : none();
    }

    /**
     * @return no value if this instance holds no value or the result of applying {@code fn} to this {@link Maybe}'s value.
     *
     * @throws NullPointerException if the value is present and {@code fn} is {@code null} or the application result is {@code null}.
     */
    @SuppressWarnings("unchecked")
    public <U> Maybe<U> flatMap(final Function<? super T, ? extends Maybe<? extends U>> fn) {
        if (this.isSome()) {
            return (Maybe<U>) Objects.requireNonNull(fn.apply(get()));
        }
        return none();
    }

    /**
     * @return the result of invoking {@code fromSome} on this instance's value.
     * If this instance has no value then the value returned by {@code none} is returned.
     */
    public <U> U fold(final Function<T, ? extends U> fromSome, final Supplier<? extends U> none) {
        return isSome() ? fromSome.apply(get()) : none.get();
    }

    /**
     * @return this instance's value.
     *
     * @throws IllegalStateException if no value is present.
     */
    @SuppressWarnings("unchecked")
    public T get() {
        if (isNone()) {
            throw new IllegalStateException("Maybe.get(): value is none");
        }
        return (T) value;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    /**
     * Returns true exactly when the runnable ran.
     */
    public boolean ifNone(final Runnable runnable) {
        if (isSome()) {
            return false;
        } else {
            runnable.run();
            return true;
        }
    }

    /**
     * Returns true exactly when the consumer ran.
     */
    public boolean ifSome(final Consumer<? super T> consumer) {
        if (isNone()) {
            return false;
        } else {
            consumer.accept(get());
            return true;
        }
    }

    /**
     * @return {@code true} if this instance holds no value and {@code false} otherwise.
     */
    public boolean isNone() {
        // None is recognised only by identity with the shared sentinel. Every other instance,
        // including one holding null, counts as some.
        return this == NoneInstanceHolder.INSTANCE;
    }

    /**
     * @return {@code true} if this instance holds some value and {@code false} otherwise.
     */
    public boolean isSome() {
        return !isNone();
    }

    /**
     * @return {@link Maybe#none} if this instance has no value otherwise the result of applying {@code fn} to this instance's value, wrapped in a new {@link Maybe}.
     */
    public <U> Maybe<U> map(final Function<? super T, ? extends U> fn) {
        // A null result from fn yields none, unlike of.
        return isSome() ? ofNullable(fn.apply(get())) : none();
    }

    /**
     * @return this instance if a value is present, and the {@link Maybe} supplied by {@code supplier} otherwise.
     */
    @SuppressWarnings("unchecked")
    public Maybe<T> or(final Supplier<? extends Maybe<? extends T>> supplier) {
        // The supplier runs only when this is none and must not return null.
        return isSome() ? this : (Maybe<T>) Objects.requireNonNull(supplier.get());
    }

    /**
     * @return this instance's value if present and {@code other} otherwise.
     */
    public T orElse(final T other) {
        return isSome() ? get() : other;
    }

    /**
     * @return the value obtained by invoking {@code supplier}, if this instance has no value.
     */
    public T orElseGet(final Supplier<? extends T> supplier) {
        return isSome() ? get() : supplier.get();
    }

    /**
     * @return a stream of 0 or 1 elements depending on this instance's value.
     */
    public Stream<T> stream() {
        // A some holding null yields a one-element stream containing null.
        return isSome() ? Stream.of(get()) : Stream.empty();
    }

    /**
     * @return a {@link Either#right} with this instance's value if any,
     * and a {@link Either#left} with the value returned by {@code onNone}, otherwise.
     */
    public <A> Either<A, T> toEither(final Supplier<A> onNone) {
        return isSome() ? Either.right(get()) : Either.left(onNone.get());
    }

    /**
     * @return a {@link java.util.Optional} holding this instance's value if any.
     * The returned value is empty when {@link #isNone} is {@code true}.
     */
    public Optional<T> toOptional() {
        // Optional.of throws NullPointerException when this is a some holding null.
        return isSome() ? Optional.of(get()) : Optional.empty();
    }

    @Override
    public String toString() {
        return isSome() ? "Maybe.some(" + value + ")" : "Maybe.none()";
    }

    public void voidFold(Consumer<? super T> ifSomeNoReturn, Runnable ifNoneNoReturn) {
        if (isSome()) {
            ifSomeNoReturn.accept(get());
        } else {
            ifNoneNoReturn.run();
        }
    }

    /**
     * Gives none unless both hold values, and fun is not called in that case. A null result from
     * fun also gives none.
     */
    public <U, K> Maybe<K> zip(final Maybe<U> other, final BiFunction<? super T, ? super U, ? extends K> fun) {
        return (this.isSome() && other.isSome()) ? ofNullable(fun.apply(get(), other.get())) : none();
    }

    // ------- Private members

    private Maybe(Object value) {
        this.value = value;
    }

    private static final class NoneInstanceHolder {
        /**
         * This Object is referenced nowhere else, so none's value equals no other held value and
         * none equals only itself.
         */
        public static final Maybe<Object> INSTANCE = new Maybe<Object>(new Object());
    }
}
