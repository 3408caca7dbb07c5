/*
 * Builds the form for one account in NewUserActivity's list, picked by the "pos" argument, and
 * binds each field and spinner so that every edit or choice is written at once into that user or
 * its current school settings. Text fields go through bindText and choice lists go through
 * bindSpinner. Each binder fills the widget from the stored value first and attaches its listener
 * after that. A status line above the form shows the creation result, with the generated password
 * taken from the activity's passwords list at the same position.
 */
package com.norvivia.newlms.AccountManager;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.SchoolSettings;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.User;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * The form of one new or edited account: NewUserActivity's users.get(pos). Every change is written
 * straight into that user. Class and arm keep the index of the choice in the school's lists.
 */
public class NewAccountFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_account, container, false);
        NewUserActivity activity = (NewUserActivity) getActivity();
        // The same "pos" indexes both activity.users and activity.passwords, so the two lists must
        // stay in step.
        User user = activity.users.get(getArguments().getInt("pos"));
        SchoolSettings settings = user.getCurrentSchoolSettings();
        School school = activity.getCurrentSchoolSingleton();

        String status = user.getAccountCreationStatus();
        TextView statusView = root.findViewById(R.id.status);
        // A null or empty status hides the line. Status "1" shows the password, and any other text
        // is shown as it stands.
        statusView.setVisibility(status == null || status.length() < 1 ? View.GONE : View.VISIBLE);
        statusView.setText("1".equals(status) ? "Created, password " + activity.passwords.get(getArguments().getInt("pos")) : status);

        bindText(root, R.id.firstname, user.getFirstname(), user::setFirstname);
        bindText(root, R.id.lastname, user.getLastname(), user::setLastname);
        bindText(root, R.id.email, user.getEmail(), user::setEmail);
        bindText(root, R.id.dob, user.getDateOfBirth(), user::setDateOfBirth);
        bindText(root, R.id.address, user.getAddress(), user::setAddress);
        bindText(root, R.id.phone, user.getPhone(), user::setPhone);
        bindText(root, R.id.parent_name, user.getParentName(), user::setParentName);
        bindText(root, R.id.parent_phone, user.getParentPhone(), user::setParentPhone);
        bindText(root, R.id.parent_email, user.getParentEmail(), user::setParentEmail);
        bindText(root, R.id.religion, user.getReligion(), user::setReligion);
        bindText(root, R.id.matric, settings.getMatricNumber(), settings::setMatricNumber);

        // Entry 0 of the states is the "Select State" prompt (NewUserActivity asks for it).
        String[] states = ActionUtil.states;
        // indexOf gives -1 when the saved state is null or not in the list, so no selection is set
        // and the spinner stays on the prompt. Choosing the prompt stores an empty state: position
        // 0 gives "", and position 3 gives states[3].
        bindSpinner(root, R.id.state, states, Arrays.asList(states).indexOf(user.getState()),
                position -> user.setState(position > 0 ? states[position] : ""));
        bindSpinner(root, R.id.sex, User.sexArray, Application.getIntegerValue(user.getSex()),
                position -> user.setSex(String.valueOf(position)));
        // Class and arm store the chosen position as a string, so the third entry is saved as "2".
        // They are read back with Application.getIntegerValue to select it again.
        bindSpinner(root, R.id.school_class, school.getSchoolClassList(true), Application.getIntegerValue(settings.getCurrentClass()),
                position -> settings.setCurrentClass(String.valueOf(position)));
        bindSpinner(root, R.id.arm, school.getSchoolArmsList(true), Application.getIntegerValue(settings.getArm()),
                position -> settings.setArm(String.valueOf(position)));
        return root;
    }

    private void bindText(View root, int id, String value, Consumer<String> setter) {
        EditText field = root.findViewById(id);
        // The text is set before the watcher is added, so filling the field does not call the
        // setter. After that, every change writes the whole current text.
        field.setText(value);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setter.accept(s.toString());
            }
        });
    }

    private void bindSpinner(View root, int id, String[] items, int selection, Consumer<Integer> onSelected) {
        Spinner spinner = root.findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items));
        // A selection outside the list is skipped, which leaves the spinner on its first entry.
        if (selection >= 0 && selection < items.length) spinner.setSelection(selection);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position matches the index in items, so callers can index their own
                // array with it.
                onSelected.accept(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
