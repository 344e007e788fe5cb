/*
 * Builds a discount percentage and formatted-price pair from JSON, returning a Left instead of
 * throwing when either field is missing or invalid. The percentage is checked first, and the price
 * is read only after it passes.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;

import java.util.Optional;

import org.json.JSONObject;

/**
 * Represents discounted display information.
 */
public class DiscountDisplayInfo {

    private final int percentageDiscount;
    private final NonEmptyString formattedPriceNE;

    private DiscountDisplayInfo(int percentageDiscount, NonEmptyString formattedPriceNE) {
        this.percentageDiscount = percentageDiscount;
        this.formattedPriceNE = formattedPriceNE;
    }

    static Either<Error, DiscountDisplayInfo> parse(JSONObject json) {
        try {
            return Either.ofOptional(
                Optional.of(json.optInt("percentageDiscount", -1))
                    .filter(n -> n >= 0),
                () -> "Failed to parse discount percentage")
                .flatMapRight(percentageDiscount ->
                    Either.ofOptional(
                        NonEmptyString.of(json.optString("formattedPrice")),
                        () -> "Failed to parse discounted formatted price")
                        .mapRight(formattedPriceNE ->
                            new DiscountDisplayInfo(
                                percentageDiscount,
                                formattedPriceNE)))
                .mapLeft(Error::of);
        } catch (Exception e) {
            // Catches runtime failures, such as a null json argument, and reports them as a Left.
            return Either.left(Error.of(e, "Failed to parse discounted display info"));
        }
    }

    /**
     * The discounted formatted price.
     */
    @NonNull
    public String getFormattedPrice() {
        return formattedPriceNE.toString();
    }

    /**
     * The discount percentage.
     */
    public int getPercentageDiscount() {
        return percentageDiscount;
    }

}
