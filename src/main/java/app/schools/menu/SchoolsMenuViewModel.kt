package app.schools.menu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel

/** The schools menu shows all schools until "my schools" is toggled on. */
class SchoolsMenuViewModel : BaseViewModel() {
    val mySchoolsToggle = MutableLiveData(false)
    val mySchoolsSelected: LiveData<Boolean> = mySchoolsToggle
}
