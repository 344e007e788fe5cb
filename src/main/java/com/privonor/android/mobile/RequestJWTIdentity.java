/*
 * Builds a validated device name and device ID pair for a JWT request. There are three entry
 * points: a fixed name with a caller-supplied ID, the manufacturer and model with the Android ID,
 * or a random UUID name with a random hex ID. Every entry point goes through createIdentity, which
 * logs the raw values and then validates the name before the ID. The first failure is returned as
 * the Left.
 */
package com.privonor.android.mobile;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.SecureRandom;
import java.util.UUID;

final class RequestJWTIdentity {
    public final DeviceName deviceName;
    public final DeviceId deviceId;

    RequestJWTIdentity(DeviceName deviceName, DeviceId deviceId) {
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }

    public static final class DeviceName {
        static final int MAX_LENGTH = 100;

        public final String name;

        private DeviceName(String name) {
            this.name = name;
        }

        /**
         * The name is trimmed before the checks and stored trimmed. A string of only spaces counts
         * as empty, and the 100-character limit applies after trimming.
         */
        public static Either<Error, DeviceName> parse(String rawName) {
            String s = rawName.trim();
            if (s.isEmpty()) {
                return Either.left(Error.of("Device name cannot be empty"));
            }
            if (s.length() > MAX_LENGTH) {
                return Either.left(Error.of("Device name is too long (max=%d)", MAX_LENGTH));
            }
            return Either.right(new DeviceName(s));
        }
    }

    public static final class DeviceId {
        static final int MIN_LENGTH = 16;
        static final int MAX_LENGTH = 36;

        public final String id;

        private DeviceId(String s) {
            this.id = s;
        }

        public static Either<Error, DeviceId> parse(String rawId) {
            String s = rawId.trim();
            // After trimming, the length must lie between 16 and 36 inclusive. A 36-character UUID
            // string and the 16 digits from randomDeviceId both fit.
            if (s.length() < MIN_LENGTH) {
                return Either.left(Error.of("Device ID is too short (min=%d)", MIN_LENGTH));
            }
            if (s.length() > MAX_LENGTH) {
                return Either.left(Error.of("Device ID is too long (max=%d)", MAX_LENGTH));
            }
            return Either.right(new DeviceId(s));
        }
    }

    private static Either<Error, RequestJWTIdentity> createIdentity(String deviceName, String deviceId) {
        Logger.debug(
            "Creating an identity for JWT request:\n" +
            "  DeviceName: %s\n" +
            "  DeviceId: %s",
            deviceName,
            deviceId
        );
        // The name is checked first, so an invalid name is reported even when the ID is also
        // invalid.
        return DeviceName.parse(deviceName).flatMapRight(clientDeviceName ->
            DeviceId.parse(deviceId).mapRight(clientDeviceId ->
                new RequestJWTIdentity(clientDeviceName, clientDeviceId)
            )
        );
    }

    private static String randomDeviceId() {
        SecureRandom srand = new SecureRandom();
        // %016x zero-pads to exactly 16 lowercase hex digits and prints negative longs in unsigned
        // two's-complement form. The result is always exactly MIN_LENGTH, so 255 becomes
        // "00000000000000ff".
        return String.format("%016x", srand.nextLong());
    }

    public static Either<Error, RequestJWTIdentity> withCustomId(String customID) {
        // The fixed name always passes the name checks, so only the custom ID can make this fail.
        return createIdentity("EXTERNAL_CUSTOM_DEVICE_ID", customID);
    }

    public static Either<Error, RequestJWTIdentity> withDeviceId(Context applicationContext) {
        ContentResolver resolver = applicationContext.getContentResolver();
        @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        // A missing Android ID is rejected before createIdentity is called, so nothing is logged
        // on this path.
        if (androidId == null) {
            return Either.left(Error.of("The device reports no identifier to derive a device ID from"));
        }
        // For example, manufacturer "Acme" and model "X1" give "Acme X1". A combined name longer
        // than 100 characters after trimming is rejected.
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        return createIdentity(deviceName, androidId);
    }

    public static Either<Error, RequestJWTIdentity> withUuid() {
        String rawDeviceId = randomDeviceId();
        // A UUID string is 36 characters, within the name limit, and the random ID is always 16
        // characters, so this path passes both checks.
        return createIdentity(UUID.randomUUID().toString(), rawDeviceId);
    }
}
