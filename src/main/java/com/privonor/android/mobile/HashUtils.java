/*
 * Hash helpers that return an empty Optional for null input instead of throwing, plus a 64-bit
 * string hash computed only from the string's UTF-8 bytes. That makes the string hash repeatable
 * across runs and devices, unlike one that depends on the default charset. The list helper builds
 * its hash from the per-item hashes that the caller supplies.
 */
package com.privonor.android.mobile;

import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

final class HashUtils {

    // 64-bit FNV-1a constants
    private static final long FNV_PRIME = 0x100000001b3L;
    private static final long FNV_OFFSET_BASIS = 0xcbf29ce484222325L;

    public static <T> Optional<Integer> computeHashIfNotNull(final T value) {
        // The default computation uses the value's own hashCode, so the result is empty only when
        // the value is null.
        return computeHashIfNotNull(value, t -> Optional.of(t.hashCode()));
    }

    public static <T> Optional<Integer> computeHashIfNotNull(final T value,
                                                             final Function<T, Optional<Integer>> hashComputation) {
        // flatMap lets the hash computation itself return empty, and that empty result is passed
        // straight through.
        return Optional.ofNullable(value)
                .flatMap(hashComputation);
    }

    public static <T> Optional<Integer> computeHashIfNotNullList(final List<T> list,
                                                                 final Function<T, Optional<Integer>> itemHashComputation) {
        // Null items and items whose computation returns empty are skipped, and the remaining
        // hashes are gathered in order and hashed with List.hashCode. For example, a single kept
        // hash of 5 gives [5], which hashes to 31*1+5=36. If no item is kept, the result is empty
        // rather than the hash of an empty list. The combiner only runs for parallel streams. It
        // turns two non-empty partial lists into a one-element list holding the hash of the pair,
        // and keeps whichever side is present when the other is empty.
        return computeHashIfNotNull(list, theList -> theList.stream()
                .filter(Objects::nonNull)
                .map(itemHashComputation)
                .map(hashOpt -> hashOpt.orElse(null))
                .filter(Objects::nonNull)
                .reduce(Optional.<List<Integer>>empty(),
                        (accumulator, hashValue) -> OptionalUtils.<List<Integer>, Optional<List<Integer>>>fold(accumulator,
                                        accList -> {
                                            // Copies the previous list each step, so the add below
                                            // never changes a list from an earlier step.
                                            final List<Integer> newAccList = new ArrayList<>(accList.size() + 1);
                                            newAccList.addAll(accList);
                                            return Optional.of(newAccList);
                                        },
                                        () -> Optional.<List<Integer>>of(new ArrayList<>(1)))
                                .map(accList -> {
                                    // Mutate and return the accumulated list.
                                    accList.add(hashValue);
                                    return accList;
                                }),
                        (accumulatorL, accumulatorR) -> OptionalUtils.<List<Integer>, Optional<List<Integer>>>fold(accumulatorL,
                                accL -> OptionalUtils.<List<Integer>, Optional<List<Integer>>>fold(accumulatorR,
                                        accR -> Optional.<List<Integer>>of(Collections.singletonList(Pair.create(accL, accR).hashCode())),
                                        () -> accumulatorL),
                                () -> accumulatorR))
                .map(List::hashCode));
    }

    // FNV-1a hash followed by a final bit mix
    public static long computeStableHash64(final String str) {
        // A null str throws NullPointerException here.
        final byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        long hash = FNV_OFFSET_BASIS;

        for (final byte b : bytes) {
            // The mask keeps the byte unsigned. A byte of -23 (0xE9) would otherwise sign-extend
            // to 0xFFFFFFFFFFFFFFE9 and flip the high bits.
            hash ^= (b & 0xFF);
            // Overflow wraps modulo 2^64, which the FNV multiply step relies on.
            hash *= FNV_PRIME;
        }

        // Mix the bits to improve distribution (using a variant of the mixing step from MurmurHash3)
        hash ^= (hash >>> 33);
        hash *= 0xff51afd7ed558ccdL;
        // The unsigned shift >>> brings in zeros, so the sign bit is not copied into the upper
        // bits.
        hash ^= (hash >>> 33);
        hash *= 0xc4ceb9fe1a85ec53L;
        hash ^= (hash >>> 33);

        // An empty string skips the loop and returns the mixed offset basis.
        return hash;
    }
}
