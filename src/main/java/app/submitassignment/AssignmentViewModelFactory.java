package app.submitassignment;

import android.app.Application;

import app.data.assignments.AssignmentRepository;
import app.features.assignments.data.AssignmentsRepository;

/**
 * Provides a new SubmitAssignmentViewModel on each get(), pulling every dependency from its
 * provider at that moment rather than holding instances.
 */
public final class AssignmentViewModelFactory implements s.a.a {
    public final s.a.a<Application> applicationProvider;
    public final s.a.a<AssignmentRepository> repositoryProvider;
    public final s.a.a<AssignmentNavigator> navigatorProvider;
    public final s.a.a<AssignmentsRepository> sessionProvider;

    public AssignmentViewModelFactory(
            s.a.a<Application> applicationProvider,
            s.a.a<AssignmentRepository> repositoryProvider,
            s.a.a<AssignmentNavigator> navigatorProvider,
            s.a.a<AssignmentsRepository> sessionProvider
    ) {
        this.applicationProvider = applicationProvider;
        this.repositoryProvider = repositoryProvider;
        this.navigatorProvider = navigatorProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public Object get() {
        // Argument order must match the view model constructor: application, repository,
        // navigator, then the AssignmentsRepository held as sessionProvider.
        return new SubmitAssignmentViewModel(
                applicationProvider.get(),
                repositoryProvider.get(),
                navigatorProvider.get(),
                sessionProvider.get()
        );
    }
}
