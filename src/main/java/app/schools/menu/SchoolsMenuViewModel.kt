/*
 * Holds a toggle starting false and a read-only LiveData view of the same object.
 */
package app.schools.menu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel

class SchoolsMenuViewModel : BaseViewModel() {
    val mySchoolsToggle = MutableLiveData(false)
    val mySchoolsSelected: LiveData<Boolean> = mySchoolsToggle
}
