/*
 * Wraps a project id. parse accepts only positive values, while the package-private constructor
 * takes any int.
 */
package com.privonor.android.mobile;

public final class ProjectId {

    public final int value;

    ProjectId(int value) {

        this.value = value;
    }

    /**
     * For example, 0 and -5 yield the error and 7 yields ProjectId(7).
     */
    public static Either<Error, ProjectId> parse(int value) {

        return Either.ofBoolean(
            value > 0,
            () -> Error.of("Failed to parse project ID."),
            () -> new ProjectId(value)
        );
    }
}
