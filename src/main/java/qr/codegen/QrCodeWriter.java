/*
 * Encodes text into a QR code bitmap through the zxing Writer interface. encode checks the
 * arguments, reads optional error-correction and margin hints, and lets zxing's Encoder build the
 * module grid. scaleMatrix then enlarges that grid by a whole-number factor and centres it in an
 * output at least as large as requested.
 */
package qr.codegen;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrCodeWriter implements Writer {
    // Scales the code's modules up to the requested size, centred with the given quiet zone.
    private static BitMatrix scaleMatrix(QRCode code, int width, int height, int quietZone) {
        ByteMatrix input = code.getMatrix();
        if (input != null) {
            int inputWidth = input.getWidth();
            int inputHeight = input.getHeight();
            // The quiet zone is added on both sides, so a margin of 4 adds 8 modules to each axis.
            int padding = quietZone << 1;
            int paddedWidth = inputWidth + padding;
            int paddedHeight = padding + inputHeight;
            // Requested sizes below the padded code size are raised to it, so a width or height of
            // 0 still yields a full code.
            int outputWidth = Math.max(width, paddedWidth);
            int outputHeight = Math.max(height, paddedHeight);
            // For a 21-module code with margin 4 and a 200x200 request, the padded size is 29 and
            // the scale is 200/29 = 6.
            int multiple = Math.min(outputWidth / paddedWidth, outputHeight / paddedHeight);
            // Centring uses all the leftover space: (200 - 21*6)/2 = 37, so the visible border can
            // be wider than the requested margin.
            int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
            int outputY = (outputHeight - (inputHeight * multiple)) / 2;
            BitMatrix output = new BitMatrix(outputWidth, outputHeight);
            for (int inputY = 0; inputY < inputHeight; inputY++) {
                int inputX = 0;
                int outputX = leftPadding;
                while (inputX < inputWidth) {
                    // Only cells equal to 1 are painted, as a multiple-by-multiple block; the new
                    // BitMatrix starts blank, so all other cells stay light.
                    if (input.get(inputX, inputY) == 1) {
                        output.setRegion(outputX, outputY, multiple, multiple);
                    }
                    outputX += multiple;
                    inputX++;
                }
                outputY += multiple;
            }
            return output;
        }
        throw new IllegalStateException();
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // With null hints, encoding uses the defaults of level L and margin 4.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got ".concat(String.valueOf(format)));
        } else if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + "x" + height);
        } else {
            ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
            int margin = 4;
            if (hints != null) {
                EncodeHintType errorCorrectionHint = EncodeHintType.ERROR_CORRECTION;
                if (hints.containsKey(errorCorrectionHint)) {
                    // The hint is read through toString, so either the enum constant or its name,
                    // such as "H", works. An unknown name makes valueOf throw.
                    errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(errorCorrectionHint).toString());
                }
                EncodeHintType marginHint = EncodeHintType.MARGIN;
                if (hints.containsKey(marginHint)) {
                    // Accepts an Integer or a numeric string; non-numeric text throws
                    // NumberFormatException.
                    margin = Integer.parseInt(hints.get(marginHint).toString());
                }
            }
            return scaleMatrix(Encoder.encode(contents, errorCorrectionLevel, hints), width, height, margin);
        }
    }
}
