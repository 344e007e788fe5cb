/*
 * Maps a measurements DTO to checkout Measurements; a null DTO gives null.
 */
package app.converters;

import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter;

import checkout.Measurements;
import network.models.MeasurementsDto;

public final class ProfileConverter implements Converter<MeasurementsDto, Measurements> {
  public Measurements convert(MeasurementsDto measurementsDto) {
    // Values are passed by position as length, height, width, then weight.
    return measurementsDto == null ? null : new Measurements(measurementsDto.getLength(), measurementsDto.getHeight(), measurementsDto.getWidth(), measurementsDto.getWeight());
  }
}
