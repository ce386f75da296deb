package app.common.imageeditor.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import app.common.imageeditor.ImageEditViewModel;
import com.branelor.meridiantx.BR;
import com.branelor.meridiantx.R;
import com.google.android.material.textfield.TextInputEditText;
import com.theartofdev.edmodo.cropper.CropImageView;

/** Hand-written equivalent of the generated binding of layout/activity_image_editor. */
public class ActivityImageEditorBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.cropImageView, 3);
        sViewsWithIds.put(R.id.btnCancelCrop, 4);
        sViewsWithIds.put(R.id.btnApplyCrop, 5);
        sViewsWithIds.put(R.id.rvImages, 6);
        sViewsWithIds.put(R.id.tieAltText, 7);
        sViewsWithIds.put(R.id.btnDoneImages, 8);
    }

    @NonNull private final LinearLayout mboundView0;
    @NonNull private final LinearLayout mboundView1;
    @NonNull public final Toolbar toolbar;
    @NonNull public final CropImageView cropImageView;
    @NonNull public final Button btnCancelCrop;
    @NonNull public final Button btnApplyCrop;
    @NonNull public final RecyclerView rvImages;
    @NonNull public final TextInputEditText tieAltText;
    @NonNull public final Button btnDoneImages;

    @Nullable private ImageEditViewModel mViewModel;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityImageEditorBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private ActivityImageEditorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.toolbar = (Toolbar) bindings[2];
        this.cropImageView = (CropImageView) bindings[3];
        this.btnCancelCrop = (Button) bindings[4];
        this.btnApplyCrop = (Button) bindings[5];
        this.rvImages = (RecyclerView) bindings[6];
        this.tieAltText = (TextInputEditText) bindings[7];
        this.btnDoneImages = (Button) bindings[8];
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(@Nullable ImageEditViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) { mDirtyFlags |= 0x2L; }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Nullable public ImageEditViewModel getViewModel() { return mViewModel; }

    @Override public void invalidateAll() {
        synchronized (this) { mDirtyFlags = 0x4L; }
        requestRebind();
    }

    @Override public boolean hasPendingBindings() {
        synchronized (this) { return mDirtyFlags != 0; }
    }

    @Override public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((ImageEditViewModel) variable);
            return true;
        }
        return false;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0) {
            synchronized (this) { mDirtyFlags |= 0x1L; }
            return true;
        }
        return false;
    }

    @Override protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) { dirtyFlags = mDirtyFlags; mDirtyFlags = 0; }
        ImageEditViewModel viewModel = mViewModel;
        if ((dirtyFlags & 0x7L) != 0) {
            // The apply / cancel crop buttons show only while cropping: viewModel.isCropping
            LiveData<Boolean> isCropping = viewModel != null ? viewModel.isCropping() : null;
            updateLiveDataRegistration(0, isCropping);
            boolean cropping = isCropping != null && ViewDataBinding.safeUnbox(isCropping.getValue());
            mboundView1.setVisibility(cropping ? View.VISIBLE : View.GONE);
        }
    }
}
