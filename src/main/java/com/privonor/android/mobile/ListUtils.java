/*
 * Static list helpers that build new results without changing their inputs, fold Either results so
 * the first left wins, add optional hashes to a list the caller owns, join strings with a
 * separator, and split lists into fixed-size chunks. Some helpers return an argument list as-is
 * instead of a copy, so a result can be the same object as one of the inputs.
 */
package com.privonor.android.mobile;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ListUtils {
    /**
     * Goes through concat, so the input is never changed; a null or empty list yields an
     * unmodifiable one-element list, otherwise a new ArrayList is built.
     */
    public static <T> List<T> append(List<T> list, T item) {
        return concat(list, Collections.singletonList(item));
    }

    public static <T> void appendHashIfNotNull(List<Integer> dest, T possiblyNullObject) {
        appendIfNotNull(dest, possiblyNullObject, Object::hashCode);
    }

    /** Nothing is appended if the hash list is empty. */
    public static <T> void appendHashIfNotNullAsList(
            List<Integer> dest,
            T possiblyNullObject,
            Function<T/*non-null*/, List<Integer>> asHashList
    ) {
        appendHashIfNotNull(
                dest,
                possiblyNullObject,
                (T object) -> {
                    final var hashList = asHashList.apply(object);
                    // For a non-empty list this is the List contract hash over its elements, e.g.
                    // [1,2] gives 31*(31*1+1)+2 = 994.
                    return hashList.isEmpty()
                            ? Optional.<Integer>empty()
                            // Hash the hash list hash
                            : Optional.of(Integer.valueOf(hashList.hashCode()));
                }
        );
    }

    public static <T> void appendHashIfNotNullList(
            List<Integer> dest,
            List<T> possiblyNullList,
            Function<T, Optional<Integer>> getHash
    ) {
        final var optHash = HashUtils.computeHashIfNotNullList(possiblyNullList, getHash);
        optHash.ifPresent(dest::add);
    }

    public static <T, U> void appendIfNotNull(List<T> dest, U possiblyNullObject, Function<U, ? extends T> asT) {
        if (possiblyNullObject != null) {
            dest.add(asT.apply(possiblyNullObject));
        }
    }

    /**
     * Folds from left to right, carrying the list built so far. A right holding none is skipped
     * and a right holding a value is appended; once f returns a left, later steps pass that left
     * through unchanged. For example, results some 1, none and some 3 give right [1,3]. Each
     * append copies the list, and the third lambda is only used to merge parallel partial results.
     */
    public static <T, A, B> Either<A, List<B>> collect(List<T> items, Function<T, Either<A, Maybe<B>>> f) {
        return items.stream().reduce(
                Either.right(Collections.<B>emptyList()),
                (acc, v) -> acc.flatMapRight(bs -> f.apply(v).mapRight(mb ->
                        mb.fold(item -> append(bs, item), () -> bs)
                )),
                (acc, v) -> acc.flatMapRight(bs -> v.mapRight(vbs -> concat(bs, vbs)))
        );
    }

    /**
     * Returns one side unchanged when the other is null or empty, so the result may be a or b
     * itself; only when both are non-empty is a fresh ArrayList built, and two nulls give an
     * immutable empty list.
     */
    public static <T> List<T> concat(List<T> a, List<T> b) {
        if (a == null || a.isEmpty())
            return b == null ? Collections.emptyList() : b;

        if (b == null || b.isEmpty())
            return a;

        final List<T> result = new ArrayList<>(a.size() + b.size());
        result.addAll(a);
        result.addAll(b);
        return result;
    }

    /**
     * The isEmpty guard keeps get(0) from running on an empty list; otherwise the result pairs the
     * head with an unmodifiable copy of the tail, e.g. [1,2,3] gives (1, [2,3]).
     */
    public static <T> Optional<Pair<T, List<T>>> ejectFirst(List<T> xs) {
        return OptionalUtils.of(
                !xs.isEmpty(),
                () -> xs
        ).map(ys -> Pair.create(
                ys.get(0),
                UnmodifiableListCopy.copyOf(ys.subList(1, ys.size()))
        ));
    }

    /**
     * Turns each Maybe into a one-element or empty stream, which drops none results and keeps the
     * order of the rest.
     */
    public static <T, U> Stream<U> flatten(Stream<T> items, Function<T, Maybe<U>> f) {
        return items.flatMap(v -> f.apply(v).fold(
                Stream::of,
                Stream::empty
        ));
    }

    public static <A, B> Either<A, List<B>> join(List<Either<A, B>> eithers) {
        return collect(eithers, either -> either.mapRight(Maybe::of));
    }

    public static <T, U> List<U> flatten(List<T> items, Function<T, Maybe<U>> f) {
        return flatten(items.stream(), f).collect(Collectors.toList());
    }

    public static String reduceToString(List<String> strings) {
        return reduceToString(strings, ",");
    }

    /**
     * An empty running result is replaced by the next string, so leading empty strings vanish, but
     * later ones leave doubled separators: ["", "a", "", "b"] gives "a,,b"; an empty list gives
     * "".
     */
    public static String reduceToString(List<String> strings, String separator) {
        return strings
                .stream()
                .reduce((left, right) -> left.isEmpty() ? right : left + separator + right)
                .orElse("");
    }

    public static <T> String reduceToString(List<? extends T> xs, Function<T, String> asString) {
        return reduceToString(xs, asString, ",");
    }

    /**
     * Null elements are skipped, and while the running text is empty the next value replaces it.
     * For example [null, x, null, y] gives "x,y". The last lambda only joins partial results from
     * a parallel stream.
     */
    public static <T> String reduceToString(List<? extends T> xs, Function<T, String> asString, String separator) {
        return xs.stream().reduce(
                "",
                (left, value) -> {
                    String result;

                    if (value != null) {
                        if (left.isEmpty()) {
                            result = asString.apply(value);
                        } else {
                            result = left + separator + asString.apply(value);
                        }
                    } else {
                        result = left;
                    }

                    return result;
                },
                (xs1, xs2) -> xs1.isEmpty()
                        ? xs2
                        : xs1 + separator + xs2
        );
    }

    public static <T> String reduceToString(NonEmptyList<? extends T> xs, Function<T, String> asString) {
        return reduceToString(xs.toList(), asString, ",");
    }

    /**
     * Adds nothing when the object is null or when getHash yields an empty Optional.
     */
    public static <T> void appendHashIfNotNull(
            List<Integer> dest,
            T possiblyNullObject,
            Function<T, Optional<Integer>> getHash
    ) { Optional.ofNullable(possiblyNullObject).flatMap(getHash).ifPresent(dest::add); }

    public static <T> void appendIfNotNull(List<T> dest, T possiblyNullObject) {
        if (possiblyNullObject != null) {
            dest.add(possiblyNullObject);
        }
    }

    public static <T> String reduceToString(NonEmptyList<NonEmptyString> xs) {
        return reduceToString(xs.toList(), NonEmptyString::toString, ",");
    }

    /**
     * Chunks are separate ArrayList copies of subList views, so later changes to items do not
     * reach them, and an empty input gives no chunks. The last chunk holds the remainder: 5 items
     * with size 2 give chunks of 2, 2 and 1, and the initial capacity is (5+2-1)/2 = 3.
     */
    public static <T> List<List<T>> partition(List<T> items, int partitionSize) {
        if (partitionSize <= 0) {
            throw new IllegalArgumentException("Partition size must be positive (size=" + partitionSize + ")");
        }

        List<List<T>> partitions = new ArrayList<>((items.size() + partitionSize - 1) / partitionSize);

        for (int i = 0; i < items.size(); i += partitionSize) {
            partitions.add(new ArrayList<>(items.subList(i, Math.min(i + partitionSize, items.size()))));
        }

        return partitions;
    }
}
