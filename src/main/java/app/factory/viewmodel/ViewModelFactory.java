/*
 * Supplies the requests logger: get reads the single reporter provider and wraps the result in a
 * new logger through newInstance on every call.
 */
package app.factory.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ViewModelFactory implements Factory<MetricaRequestsLogger> {
    private final Provider<MetricaReporter2> dependency;

    public ViewModelFactory(Provider<MetricaReporter2> dependency) {
        this.dependency = dependency;
    }

    public static ViewModelFactory create(Provider<MetricaReporter2> dependency) {
        return new ViewModelFactory(dependency);
    }

    /**
     * Direct construction path for callers that already hold the reporter.
     */
    public static MetricaRequestsLogger newInstance(MetricaReporter2 dependency) {
        return new MetricaRequestsLogger(dependency);
    }

    @Override
    public MetricaRequestsLogger get() {
        return newInstance(dependency.get());
    }
}
