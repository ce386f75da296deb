/*
 * Builds a new SubmitAssignmentViewModel on each get() call from four providers: the application,
 * the assignment repository, the navigator and the assignments repository. Each dependency is
 * pulled from its provider at that moment. The factory keeps no instance, so whether two view
 * models share a dependency depends only on how that provider is scoped.
 */
package app.submitassignment;

import android.app.Application;

import app.assignments.data.AssignmentsRepository;
import app.assignments.repository.AssignmentRepository;

import javax.inject.Provider;

public final class AssignmentViewModelFactory implements Provider<SubmitAssignmentViewModel> {
    public final Provider<Application> applicationProvider;
    public final Provider<AssignmentRepository> repositoryProvider;
    public final Provider<AssignmentNavigator> navigatorProvider;
    public final Provider<AssignmentsRepository> assignmentsRepositoryProvider;

    /**
     * Only stores the providers. Nothing is resolved until get(), so the factory can be built
     * before any dependency is available.
     */
    public AssignmentViewModelFactory(
            Provider<Application> applicationProvider,
            Provider<AssignmentRepository> repositoryProvider,
            Provider<AssignmentNavigator> navigatorProvider,
            Provider<AssignmentsRepository> assignmentsRepositoryProvider
    ) {
        this.applicationProvider = applicationProvider;
        this.repositoryProvider = repositoryProvider;
        this.navigatorProvider = navigatorProvider;
        this.assignmentsRepositoryProvider = assignmentsRepositoryProvider;
    }

    @Override
    public SubmitAssignmentViewModel get() {
        // Argument order must match the view model constructor: application, repository,
        // navigator, then the AssignmentsRepository.
        return new SubmitAssignmentViewModel(
                applicationProvider.get(),
                repositoryProvider.get(),
                navigatorProvider.get(),
                assignmentsRepositoryProvider.get()
        );
    }
}
