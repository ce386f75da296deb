package com.branelor.meridiantx;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** App-module mapper (normally generated): layout id -> binding class. */
public class DataBinderMapperImpl extends DataBinderMapper {

    interface Factory {
        ViewDataBinding create(DataBindingComponent component, View root);
    }

    private static final Map<Integer, Factory> FACTORIES = new HashMap<>();
    private static final Map<String, Integer> LAYOUTS = new HashMap<>();

    private static void register(int layoutId, String name, Factory factory) {
        FACTORIES.put(layoutId, factory);
        LAYOUTS.put("layout/" + name + "_0", layoutId);
    }

    static {
        // one line per data-binding layout: register(R.layout.name, "name", BindingClass::new);
        register(R.layout.main_activity, "main_activity", app.ui.databinding.ClassesMenuBinding::new);
        register(R.layout.schools_menu, "schools_menu", app.ui.databinding.SchoolsMenuBinding::new);
        register(R.layout.class_item, "class_item", app.common.util.databinding.ClassItemBinding::new);
        register(R.layout.multiple_option_list_item, "multiple_option_list_item", forms.v2.details.view.databinding.MultipleOptionListItemBinding::new);
        register(R.layout.multiple_selection_item, "multiple_selection_item", forms.v2.details.view.databinding.MultipleSelectionItemBinding::new);
        register(R.layout.form_v2_question_item, "form_v2_question_item", forms.v2.details.view.databinding.FormV2QuestionItemBinding::new);
        register(R.layout.calendar_month_item, "calendar_month_item", app.calendar.month.databinding.CalendarMonthItemBinding::new);
        register(R.layout.sent_message_list_item, "sent_message_list_item", app.ui.message.item.MessageItemBinding::new);
        register(R.layout.received_message_list_item, "received_message_list_item", app.ui.message.item.ReceivedMessageListItemBinding::new);
        register(R.layout.streams_feed, "streams_feed", app.streams.feed.StreamsFeedBinding::new);
        register(R.layout.submit_assignment, "submit_assignment", app.submitassignment.databinding.SubmitAssignmentBindingImpl::new);
        register(R.layout.activity_image_editor, "activity_image_editor", app.common.imageeditor.databinding.ActivityImageEditorBinding::new);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Factory factory = FACTORIES.get(layoutId);
        if (factory == null) return null;
        Object tag = view.getTag();
        if (tag == null) throw new RuntimeException("view must have a tag");
        Integer tagged = LAYOUTS.get(tag);
        if (tagged == null || tagged != layoutId) {
            throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
        }
        return factory.create(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = tag == null ? null : LAYOUTS.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return localId == 0 ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
