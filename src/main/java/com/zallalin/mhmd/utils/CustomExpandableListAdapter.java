/*
 * Drives an expandable list in which each group row shows a title and subtitle and expands into a
 * single consent form, whose switches, text fields, date pickers and spinner read and write one
 * consent record per group. The records live in the static dataConsents list, indexed by group
 * position, so other classes can read the choices after editing. Each control stores its state in
 * that record as a key/value Pair; switches store "checked" or an empty string. getChildView
 * inflates a fresh form on every call, and populateChildView attaches listeners, then copies
 * stored values into the controls, then wires the hint icons to explanation dialogs. Text edits,
 * picked dates, spinner selections and any switch turned on make the caller's footer visible.
 */
package com.zallalin.mhmd.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zallalin.mhmd.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for an ExpandableListView: groups come from the title list, and each group has exactly
 * one child, the consent form.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Footer supplied by the caller; listeners in this class only ever set it VISIBLE and nothing
     * here hides it again.
     */
    private LinearLayout llFooter = null;
    /**
     * Static, so it is shared by every adapter instance and replaced by each constructor call;
     * building a second adapter discards the records held for the first. Listeners look the record
     * up with dataConsents.get(listPosition) each time they fire rather than holding the object,
     * so they always write into whichever list is current.
     */
    public static LinkedList<DataConsentsObject> dataConsents;



    private Context context;
    /**
     * Group titles; the size of this list is the group count, and each index is also used to pick
     * a subtitle and a consent record.
     */
    private List<String> expandableListTitle;
    /**
     * Parallel to the title list and must be at least as long, or getGroupView throws for the
     * missing index.
     */
    private List<String> expandableListSubtitle;


    /**
     * Exactly two consent records are created, for positions 0 and 1, so populateChildView can
     * only find a record for the first two groups; expanding a third group would throw
     * IndexOutOfBoundsException.
     */
    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle, List<String> expandableListSubtitle, LinearLayout _llFooter) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListSubtitle = expandableListSubtitle;
        llFooter = _llFooter;

        // The shared list is rebuilt here on every construction, so each new adapter starts from
        // whatever DataConsentsObject sets up for ids 0 and 1.
        dataConsents = new LinkedList<>();
        dataConsents.add(new DataConsentsObject(0));
        dataConsents.add(new DataConsentsObject(1));
    }

    /**
     * Returns the group's title regardless of expandedListPosition; with one child per group there
     * is nothing else to distinguish.
     */
    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    /**
     * Always 0 in practice, because getChildrenCount reports a single child per group.
     */
    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getChildView(final int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The title is fetched but not used; the form's contents come entirely from dataConsents.
        final String child = (String) getChild(listPosition, expandedListPosition);
        // convertView is ignored and a new form inflated on every call, so each bind creates fresh
        // listeners and rereads the stored record. Inflating with a null root means the root
        // element's XML layout parameters are not applied.
        final View view = ((LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.data_permissions_group, null);


        // All wiring and restoring for this group's record happens here before the view is handed
        // back to the list.
        populateChildView(view, listPosition);

        return view;
    }



    /**
     * Binds every control of one form to record listPosition. Order matters: listeners are
     * attached before stored values are copied into the controls, so the setText calls in the
     * restore loop fire the text watchers, which write the same text back and show the footer.
     * Switches notify only when their state actually changes, so restoring an unchecked switch
     * fires nothing.
     */
    private void populateChildView(View convertView, final int listPosition) {

        // Captured once for the restore loop below; the listeners instead fetch the record by
        // index when they fire.
        DataConsentsObject dpo = dataConsents.get(listPosition);

        Switch sw_research = (Switch) convertView.findViewById(R.id.sw_research_global);
        // Pattern shared by every switch here: Pair is immutable, so the matching entry is
        // replaced with set rather than edited. Every entry with the key is replaced, and nothing
        // is written if the key is absent. Checked stores "checked"; unchecked stores an empty
        // string, which the restore loop reads back as off.
        sw_research.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("research")) {
                        if (isChecked) {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("research", "checked"));
                        } else {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("research", ""));
                        }
                    }
                }

                // Only turning a switch on reveals the footer; turning it off updates the record
                // but leaves the footer as it was.
                if (isChecked) {
                    llFooter.setVisibility(View.VISIBLE);
                }
            }
        });


        EditText et_disease = (EditText) convertView.findViewById(R.id.et_specific_disease);
        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        et_disease.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("disease")) {
                        // Stores the whole field text after every keystroke, so clearing the field
                        // stores an empty string rather than removing the entry.
                        dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("disease", "" + s.toString()));
                    }
                }
                // Runs on every change, including clearing the field and the programmatic setText
                // during restore.
                llFooter.setVisibility(View.VISIBLE);
            }
        });


        // Same scheme as the disease field, writing the full text under the key "not".
        EditText et_not_for = (EditText) convertView.findViewById(R.id.et_not_for);
        et_not_for.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("not")) {
                        dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("not", "" + s.toString()));
                    }
                }
                llFooter.setVisibility(View.VISIBLE);
            }
        });


        // The date field has no text watcher; it is updated only through the picker callback
        // below.
        final EditText et_until = (EditText) convertView.findViewById(R.id.et_available_until);
        // Starts at the current moment when the form is built, then keeps the last picked date so
        // the picker reopens on it. It is not seeded from the stored "until" text that the restore
        // loop puts into the field.
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based, as Calendar.MONTH is, so monthOfYear passes
                // through unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Two-digit day, month and year separated by slashes; the fixed Locale.UK keeps
                // the output independent of the device locale.
                String myFormat = "dd/MM/yy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.UK);

                // The field and the record receive the same formatted string; the record keeps the
                // text, not the Calendar.
                et_until.setText(sdf.format(myCalendar.getTime()));

                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("until")) {
                        dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("until", sdf.format(myCalendar.getTime())));
                    }
                }
                llFooter.setVisibility(View.VISIBLE);
            }
        };
        et_until.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the themed picker on the calendar's current year, month and day, and date
                // writes the choice back.
                new DatePickerDialog(context, R.style.DatePickerTheme, date, myCalendar
                        .get(Calendar.YEAR),  myCalendar.get(Calendar.MONTH),  myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });



        // Second date control with its own Calendar, so the two pickers remember their selections
        // independently.
        final EditText et_until_ind = (EditText) convertView.findViewById(R.id.et_available_until_industrial);
        final Calendar myCalendar2 = Calendar.getInstance();
        // Mirrors the first date listener but writes under the key "until_industrial".
        final DatePickerDialog.OnDateSetListener date_ind = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.UK);

                et_until_ind.setText(sdf.format(myCalendar2.getTime()));

                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("until_industrial")) {
                        dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("until_industrial", sdf.format(myCalendar2.getTime())));
                    }
                }
                llFooter.setVisibility(View.VISIBLE);
            }
        };
        et_until_ind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on myCalendar2, which holds today until a date has been picked for this
                // field.
                new DatePickerDialog(context, R.style.DatePickerTheme, date_ind, myCalendar2
                        .get(Calendar.YEAR),  myCalendar2.get(Calendar.MONTH),  myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        // Follows the switch pattern above under the key "secondary".
        Switch sw_secondary = (Switch) convertView.findViewById(R.id.sw_secondary_use);
        sw_secondary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("secondary")) {
                        if (isChecked) {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("secondary", "checked"));
                        } else {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("secondary", ""));
                        }
                    }
                }

                if (isChecked) {
                    llFooter.setVisibility(View.VISIBLE);
                }
            }
        });

        // Follows the switch pattern under the key "private".
        Switch sw_private = (Switch) convertView.findViewById(R.id.sw_private_sector);
        sw_private.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("private")) {
                        if (isChecked) {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("private", "checked"));
                        } else {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("private", ""));
                        }
                    }
                }

                if (isChecked) {
                    llFooter.setVisibility(View.VISIBLE);
                }
            }
        });

        // Follows the switch pattern under the key "public".
        Switch sw_public = (Switch) convertView.findViewById(R.id.sw_public_sector);
        sw_public.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("public")) {
                        if (isChecked) {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("public", "checked"));
                        } else {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("public", ""));
                        }
                    }
                }

                if (isChecked) {
                    llFooter.setVisibility(View.VISIBLE);
                }
            }
        });


        // Follows the switch pattern under the key "clinical".
        Switch sw_clinical = (Switch) convertView.findViewById(R.id.sw_clinical_global);
        sw_clinical.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("clinical")) {
                        if (isChecked) {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("clinical", "checked"));
                        } else {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("clinical", ""));
                        }
                    }
                }

                if (isChecked) {
                    llFooter.setVisibility(View.VISIBLE);
                }
            }
        });


        // Follows the switch pattern under the key "virtual".
        Switch sw_virtual = (Switch) convertView.findViewById(R.id.sw_virtual_cohort);
        sw_virtual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("virtual")) {
                        if (isChecked) {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("virtual", "checked"));
                        } else {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("virtual", ""));
                        }
                    }
                }

                if (isChecked) {
                    llFooter.setVisibility(View.VISIBLE);
                }
            }
        });


        // Follows the switch pattern under the key "contact".
        Switch sw_contact = (Switch) convertView.findViewById(R.id.sw_contact_consent);
        sw_contact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("contact")) {
                        if (isChecked) {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("contact", "checked"));
                        } else {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("contact", ""));
                        }
                    }
                }

                if (isChecked) {
                    llFooter.setVisibility(View.VISIBLE);
                }
            }
        });

        // Follows the switch pattern under the key "industry".
        Switch sw_industry = (Switch) convertView.findViewById(R.id.sw_industry_global);
        sw_industry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("industry")) {
                        if (isChecked) {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("industry", "checked"));
                        } else {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("industry", ""));
                        }
                    }
                }

                if (isChecked) {
                    llFooter.setVisibility(View.VISIBLE);
                }
            }
        });

        // Follows the text watcher scheme under the key "disease_industrial".
        EditText et_disease_ind = (EditText) convertView.findViewById(R.id.et_specific_disease_industrial);
        et_disease_ind.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("disease_industrial")) {
                        dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("disease_industrial", "" + s.toString()));
                    }
                }
                llFooter.setVisibility(View.VISIBLE);
            }
        });


        // Bound to the not-for-industrial field and written under the key
        // "disease_industrial_not".
        EditText et_disease_not = (EditText) convertView.findViewById(R.id.et_not_for_industrial);
        et_disease_not.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("disease_industrial_not")) {
                        dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("disease_industrial_not", "" + s.toString()));
                    }
                }
                llFooter.setVisibility(View.VISIBLE);
            }
        });



        // The spinner's labels are fixed in code; the record stores the selected index, not the
        // label.
        final Spinner spinSpecificCategoryIndustrial = (Spinner) convertView.findViewById(R.id.spin_specific_category_industrial);
        String[] spec_items = new String[3];
        spec_items[0] = "Drugs";
        spec_items[1] = "2";
        spec_items[2] = "three";
        // No separate dropdown resource is set, so ArrayAdapter uses spinner_item for both the
        // closed spinner and its dropdown rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, spec_items);
        spinSpecificCategoryIndustrial.setAdapter(adapter);

        spinSpecificCategoryIndustrial.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("specific")) {
                        // The index is stored as a decimal string, so choosing the second label
                        // stores "1" and the restore loop parses it back with Integer.parseInt.
                        dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("specific", "" + position));
                    }
                }
                llFooter.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // Tints the spinner's background black with SRC_ATOP, which keeps the drawable's shape and
        // replaces its colour; the background drawable must exist for this call.
        spinSpecificCategoryIndustrial.getBackground().setColorFilter(convertView.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);










        // Follows the switch pattern under the key "profile".
        Switch sw_profile = (Switch) convertView.findViewById(R.id.sw_profiling);
        sw_profile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("profile")) {
                        if (isChecked) {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("profile", "checked"));
                        } else {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("profile", ""));
                        }
                    }
                }

                if (isChecked) {
                    llFooter.setVisibility(View.VISIBLE);
                }
            }
        });

        // Follows the switch pattern under the key "stats".
        Switch sw_stats = (Switch) convertView.findViewById(R.id.sw_stats);
        sw_stats.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < dataConsents.get(listPosition).dataTypes.size(); i++) {
                    if (dataConsents.get(listPosition).dataTypes.get(i).first.equals("stats")) {
                        if (isChecked) {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("stats", "checked"));
                        } else {
                            dataConsents.get(listPosition).dataTypes.set(i, new Pair<String, String>("stats", ""));
                        }
                    }
                }

                if (isChecked) {
                    llFooter.setVisibility(View.VISIBLE);
                }
            }
        });

        //Now interpret the current value and set accordingly

        for (int i=0; i < dpo.dataTypes.size(); i++) {

            // Each known key maps to exactly one control, and keys matching none of the branches
            // are skipped. Text values are copied verbatim, including empty strings.
            if (dpo.dataTypes.get(i).first.equals("disease")) {
                et_disease.setText(dpo.dataTypes.get(i).second);

            } else if (dpo.dataTypes.get(i).first.equals("not")) {
                et_not_for.setText(dpo.dataTypes.get(i).second);

            } else if (dpo.dataTypes.get(i).first.equals("until")) {
                et_until.setText(dpo.dataTypes.get(i).second);

            } else if (dpo.dataTypes.get(i).first.equals("until_industrial")) {
                et_until_ind.setText(dpo.dataTypes.get(i).second);

            } else if (dpo.dataTypes.get(i).first.equals("secondary")) {
                // Any value other than exactly "checked", including the empty string, leaves the
                // switch off.
                if (dpo.dataTypes.get(i).second.equals("checked")) {
                    sw_secondary.setChecked(true);
                } else {
                    sw_secondary.setChecked(false);
                }

            } else if (dpo.dataTypes.get(i).first.equals("private")) {
                if (dpo.dataTypes.get(i).second.equals("checked")) {
                    sw_private.setChecked(true);
                } else {
                    sw_private.setChecked(false);
                }

            } else if (dpo.dataTypes.get(i).first.equals("public")) {
                if (dpo.dataTypes.get(i).second.equals("checked")) {
                    sw_public.setChecked(true);
                } else {
                    sw_public.setChecked(false);
                }

            } else if (dpo.dataTypes.get(i).first.equals("virtual")) {
                if (dpo.dataTypes.get(i).second.equals("checked")) {
                    sw_virtual.setChecked(true);
                } else {
                    sw_virtual.setChecked(false);
                }

            } else if (dpo.dataTypes.get(i).first.equals("contact")) {
                if (dpo.dataTypes.get(i).second.equals("checked")) {
                    sw_contact.setChecked(true);
                } else {
                    sw_contact.setChecked(false);
                }

            } else if (dpo.dataTypes.get(i).first.equals("disease_industrial")) {
                et_disease_ind.setText(dpo.dataTypes.get(i).second);

            } else if (dpo.dataTypes.get(i).first.equals("disease_industrial_not")) {
                et_disease_not.setText(dpo.dataTypes.get(i).second);

            } else if (dpo.dataTypes.get(i).first.equals("specific")) {
                // An empty value is skipped because Integer.parseInt("") throws
                // NumberFormatException; a non-empty value must be an index from 0 to 2, as the
                // spinner listener writes.
                if (!dpo.dataTypes.get(i).second.equals("")) {
                    spinSpecificCategoryIndustrial.setSelection(Integer.parseInt(dpo.dataTypes.get(i).second));
                }

            } else if (dpo.dataTypes.get(i).first.equals("profile")) {
                if (dpo.dataTypes.get(i).second.equals("checked")) {
                    sw_profile.setChecked(true);
                } else {
                    sw_profile.setChecked(false);
                }

            } else if (dpo.dataTypes.get(i).first.equals("stats")) {
                if (dpo.dataTypes.get(i).second.equals("checked")) {
                    sw_stats.setChecked(true);
                } else {
                    sw_stats.setChecked(false);
                }

            } else if (dpo.dataTypes.get(i).first.equals("research")) {
                // Same check as the branches above, written as one setChecked call.
                sw_research.setChecked(dpo.dataTypes.get(i).second.equals("checked"));

            } else if (dpo.dataTypes.get(i).first.equals("clinical")) {
                sw_clinical.setChecked(dpo.dataTypes.get(i).second.equals("checked"));

            } else if (dpo.dataTypes.get(i).first.equals("industry")) {
                sw_industry.setChecked(dpo.dataTypes.get(i).second.equals("checked"));
            }


        }



        // Each hint icon opens a dialog showing its own string resource; the remaining icons
        // follow the same two-line pattern.
        ImageView iv_hint_specific = (ImageView) convertView.findViewById(R.id.iv_hint_specific);
        setHintListener(iv_hint_specific, context.getString(R.string.hint_specific));

        ImageView iv_hint_not_for = (ImageView) convertView.findViewById(R.id.iv_hint_not_for);
        setHintListener(iv_hint_not_for, context.getString(R.string.hint_not_for));

        ImageView iv_hint_available_until = (ImageView) convertView.findViewById(R.id.iv_hint_available_until);
        setHintListener(iv_hint_available_until, context.getString(R.string.hint_available_until));

        ImageView iv_hint_secondary = (ImageView) convertView.findViewById(R.id.iv_hint_secondary);
        setHintListener(iv_hint_secondary, context.getString(R.string.hint_secondary));

        ImageView iv_hint_private = (ImageView) convertView.findViewById(R.id.iv_hint_private);
        setHintListener(iv_hint_private, context.getString(R.string.hint_private));

        ImageView iv_hint_public = (ImageView) convertView.findViewById(R.id.iv_hint_public);
        setHintListener(iv_hint_public, context.getString(R.string.hint_public));

        ImageView iv_hint_virtual = (ImageView) convertView.findViewById(R.id.iv_hint_virtual);
        setHintListener(iv_hint_virtual, context.getString(R.string.hint_virtual));

        ImageView iv_hint_contact = (ImageView) convertView.findViewById(R.id.iv_hint_contact);
        setHintListener(iv_hint_contact, context.getString(R.string.hint_contact));

        ImageView iv_hint_specific_disease_industrial = (ImageView) convertView.findViewById(R.id.iv_hint_specific_disease_industrial);
        setHintListener(iv_hint_specific_disease_industrial, context.getString(R.string.hint_disease_industrial));

        ImageView iv_hint_not_for_industrial = (ImageView) convertView.findViewById(R.id.iv_hint_not_for_industrial);
        setHintListener(iv_hint_not_for_industrial, context.getString(R.string.hint_disease_industrial_not));

        ImageView iv_hint_specific_category_industrial = (ImageView) convertView.findViewById(R.id.iv_hint_specific_category_industrial);
        setHintListener(iv_hint_specific_category_industrial, context.getString(R.string.hint_specific_category_industrial));

        ImageView iv_hint_available_until_industrial = (ImageView) convertView.findViewById(R.id.iv_hint_available_until_industrial);
        setHintListener(iv_hint_available_until_industrial, context.getString(R.string.hint_until_industrial));

        ImageView iv_hint_profiling = (ImageView) convertView.findViewById(R.id.iv_hint_profiling);
        setHintListener(iv_hint_profiling, context.getString(R.string.hint_profiling));

        ImageView iv_hint_stats = (ImageView) convertView.findViewById(R.id.iv_hint_stats);
        setHintListener(iv_hint_stats, context.getString(R.string.hint_stats));


    }


    /**
     * The dialog is built on each click rather than once, and msg is captured as final so the
     * anonymous listener can use it.
     */
    private void setHintListener(ImageView iv, final String msg) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Consent Explanation");
                // A blank line separates the resource text from the fixed closing sentence
                // appended to every hint.
                alertDialog.setMessage(msg + "\r\n\r\nYou should not provide consent if this is unclear.");
                // The single neutral button only dismisses; no consent value is changed by reading
                // a hint.
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });
    }












    /**
     * One child per group: the whole consent form is a single child view.
     */
    @Override
    public int getChildrenCount(int listPosition) {
         return 1;
    }

    @Override
    public Object getGroup(int listPosition) {
        // Same value as getChild, so a group and its child report the same title.
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        // Each index below this count must also exist in the subtitle list, and in dataConsents
        // for the group to expand.
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        // Group ids are the raw positions, which hasStableIds declares unstable.
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);

        String listSubtitle = expandableListSubtitle.get(listPosition);

        // Unlike child rows, group rows reuse convertView and only inflate when the list has none
        // to recycle.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.group_data_items, null);
        }

        TextView listTitleTextView = (TextView) convertView
                .findViewById(R.id.listTitle);
        // Typeface is set on every bind, so a recycled row never keeps a style from an earlier
        // position.
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);

        TextView listSubtitleTextView = (TextView) convertView
                .findViewById(R.id.listSubtitle);
        listSubtitleTextView.setTypeface(null, Typeface.NORMAL);
        listSubtitleTextView.setText(listSubtitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are reported as unstable and the list cannot rely on them
        // across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Returning true lets the list deliver clicks on the child form row.
        return true;
    }

}
