/*
 * Shows a settings screen of one text field, check boxes and spinners, fills them with fixed
 * defaults and then, when MainActivity's static KEY_VALUE_001 is non-empty, overwrites them from
 * the static KEY_VALUE fields. Click and selection listeners turn widget state into short string
 * codes kept in the cb and spin fields: "1" or "0" for on/off boxes, "1" to "3" for a group of
 * three exclusive boxes, and upper-case words for spinner items. When the back key is pressed,
 * SettingValueRegist rereads every check box, writes all twenty-three codes to a private
 * preference file in one commit and copies them back into the MainActivity statics, and the
 * activity then finishes. The position-to-word tables in the spinner listeners and the
 * word-to-position tables in the restore blocks must stay aligned, because each saved word is
 * turned back into the position it came from.
 */
package com.norrino.rider;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * The widgets are looked up, given defaults and wired in onCreate, and the state they hold is only
 * persisted from onKeyDown through SettingValueRegist, so leaving the screen any other way saves
 * nothing.
 */
public class Setup extends Activity{

    /**
     * The only text field; its content is saved exactly as typed under KEY_VALUE_001, and whether
     * it is empty decides, in onCreate, whether any saved value is restored.
     */
    EditText value_001 = null;
    /**
     * Three boxes that the click listeners treat as one exclusive choice; their combined state is
     * saved as cb2, with "1", "2" or "3" naming the ticked box.
     */
    CheckBox value_002_1 = null, value_002_2 = null, value_002_3 = null;
    /**
     * Spinners bound to the shared colour list; the selected position of each is recorded as a
     * colour word in spin3, spin4 and spin5.
     */
    Spinner value_003 = null, value_004 = null, value_005 = null;
    /**
     * Plain on/off boxes whose state is saved as "1" or "0" in cb6, cb7 and cb8.
     */
    CheckBox value_006 = null, value_007 = null, value_008 = null;
    /**
     * Spinner whose selected position is recorded as a word in spin9.
     */
    Spinner value_009 = null;
    /**
     * Eight more on/off boxes, each saved as "1" or "0" in the cb field with the same number.
     */
    CheckBox value_010 = null, value_011 = null, value_012 = null, value_013 = null, value_014 = null, value_015 = null, value_016 = null, value_017 = null;
    /**
     * The first five spinners here use the colour list and record into spin18 to spin22; value_023
     * uses the sound list and records one of four words in spin23.
     */
    Spinner value_018 = null, value_019 = null, value_020 = null, value_021 = null, value_022 = null, value_023 = null;

    /**
     * Codes gathered from the widgets, each named after the widget number it comes from; every one
     * starts as null and is written unchanged both to preferences and to the MainActivity statics.
     */
    String cb2 = null, spin3 = null, spin4 = null, spin5 = null;
    String cb6 = null, cb7 = null, cb8 = null, spin9 = null;
    /**
     * The on/off codes stay null until their box is clicked, but SettingValueRegist recomputes
     * them all from the boxes before saving.
     */
    String cb10 = null, cb11 = null, cb12 = null, cb13 = null, cb14 = null, cb15 = null, cb16 = null, cb17 = null;
    /**
     * Unlike the check box codes, these spinner codes are never recomputed at save time, so they
     * hold whatever the selection listeners last wrote.
     */
    String spin18 = null, spin19 = null, spin20 = null, spin21 = null, spin22 = null, spin23 = null;

    /**
     * Adapters built once in onCreate from string-array resources; one list can back several
     * spinners because each spinner keeps its own selected position, so only the item list is
     * shared.
     */
    ArrayAdapter<CharSequence> adspin_sound;
    ArrayAdapter<CharSequence> adspin_color;
    ArrayAdapter<CharSequence> adspin_arange;


    /**
     * Builds the screen in a fixed order: find every view, build the adapters, apply defaults,
     * attach listeners, and only then overwrite the defaults from the MainActivity statics, so
     * restored values win over defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Writes the static title field on MainActivity before the base class runs its own
        // creation step.
        MainActivity.TOPTITLE = "Setup";
        super.onCreate(savedInstanceState);

        // Every findViewById below depends on quick_setup1 holding views with these ids and of
        // these types; a missing id yields null, and the later setText or setChecked on it would
        // throw.
        setContentView(R.layout.quick_setup1);

        // Each lookup is cast straight to the widget type the later code calls into, such as
        // EditText for setText and Spinner for setAdapter.
        value_001 = (EditText) findViewById(R.id.value_001);
        value_002_1 = (CheckBox) findViewById(R.id.value_002_1);
        value_002_2 = (CheckBox) findViewById(R.id.value_002_2);
        value_002_3 = (CheckBox) findViewById(R.id.value_002_3);
        value_003 = (Spinner) findViewById(R.id.value_003);
        value_004 = (Spinner) findViewById(R.id.value_004);
        value_005 = (Spinner) findViewById(R.id.value_005);
        value_006 = (CheckBox) findViewById(R.id.value_006);
        value_007 = (CheckBox) findViewById(R.id.value_007);
        value_008 = (CheckBox) findViewById(R.id.value_008);
        value_009 = (Spinner) findViewById(R.id.value_009);
        value_010 = (CheckBox) findViewById(R.id.value_010);
        value_011 = (CheckBox) findViewById(R.id.value_011);
        value_012 = (CheckBox) findViewById(R.id.value_012);
        value_013 = (CheckBox) findViewById(R.id.value_013);
        value_014 = (CheckBox) findViewById(R.id.value_014);
        value_015 = (CheckBox) findViewById(R.id.value_015);
        value_016 = (CheckBox) findViewById(R.id.value_016);
        value_017 = (CheckBox) findViewById(R.id.value_017);
        value_018 = (Spinner) findViewById(R.id.value_018);
        value_019 = (Spinner) findViewById(R.id.value_019);
        value_020 = (Spinner) findViewById(R.id.value_020);
        value_021 = (Spinner) findViewById(R.id.value_021);
        value_022 = (Spinner) findViewById(R.id.value_022);
        value_023 = (Spinner) findViewById(R.id.value_023);

        // Each adapter takes its items from a string-array resource and uses separate layouts for
        // the closed spinner and its dropdown. The item order in spinner_item_color must match the
        // listener tables below, where position 0 is WHITE and position 5 is CYAN.
        adspin_sound = ArrayAdapter.createFromResource(this, R.array.spinner_item_sound, android.R.layout.simple_spinner_item);
        adspin_sound.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adspin_color = ArrayAdapter.createFromResource(this, R.array.spinner_item_color, android.R.layout.simple_spinner_item);
        adspin_color.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adspin_arange = ArrayAdapter.createFromResource(this, R.array.spinner_item_arange, android.R.layout.simple_spinner_item);
        adspin_arange.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Defaults: the text 15, the first box of the exclusive group ticked, and every on/off box
        // ticked. They remain on screen only when nothing is restored further down, that is when
        // KEY_VALUE_001 is empty.
        value_001.setText("15");
        value_002_1.setChecked(true);
        value_002_2.setChecked(false);
        value_002_3.setChecked(false);
        // Each spinner starts with a fixed prompt text; the restore blocks later replace it with
        // the text paired with the saved word, except for value_009, whose restore sets only the
        // position.
        value_003.setPrompt("하얀");
        value_004.setPrompt("하얀");
        value_005.setPrompt("하얀");
        value_006.setChecked(true);
        value_007.setChecked(true);
        value_008.setChecked(true);
        value_009.setPrompt("하얀");
        value_010.setChecked(true);
        value_011.setChecked(true);
        value_012.setChecked(true);
        value_013.setChecked(true);
        value_014.setChecked(true);
        value_015.setChecked(true);
        value_016.setChecked(true);
        value_017.setChecked(true);
        value_018.setPrompt("하얀");
        value_019.setPrompt("하얀");
        value_020.setPrompt("하얀");
        value_021.setPrompt("하얀");
        value_022.setPrompt("하얀");
        value_023.setPrompt("상");

        // A click toggles the box before this listener runs, so isChecked already shows the new
        // state. Ticking records "1" and clears the other two boxes; unticking changes nothing,
        // which can leave all three clear, a case SettingValueRegist settles by saving "1".
        value_002_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_002_1.isChecked()) {
                    cb2 = "1";
                    value_002_1.setChecked(true);
                    value_002_2.setChecked(false);
                    value_002_3.setChecked(false);
                }
            }
        });


        // Same exclusive rule as the first box of the group, recording "2" and clearing the first
        // and third boxes.
        value_002_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_002_2.isChecked()) {
                    cb2 = "2";
                    value_002_1.setChecked(false);
                    value_002_2.setChecked(true);
                    value_002_3.setChecked(false);
                }
            }
        });


        // Same exclusive rule again, recording "3" and clearing the first two boxes.
        value_002_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_002_3.isChecked()) {
                    cb2 = "3";
                    value_002_1.setChecked(false);
                    value_002_2.setChecked(false);
                    value_002_3.setChecked(true);
                }
            }
        });


        // The adapter is attached before the listener, and the listener maps positions 0 to 5 to
        // six colour words; any other position leaves spin3 unchanged.
        value_003.setAdapter(adspin_color);
        value_003.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, picking the third entry gives position 2, so spin3 becomes BLUE;
                // restoring BLUE later calls setSelection(2), which lands back on that entry.
                if (position == 0) {
                    spin3 = "WHITE";
                } else if (position == 1) {
                    spin3 = "RED";
                } else if (position == 2) {
                    spin3 = "BLUE";
                } else if (position == 3) {
                    spin3 = "GREEN";
                } else if (position == 4) {
                    spin3 = "YELLOW";
                } else if (position == 5) {
                    spin3 = "CYAN";
                }
            }

            // Nothing is cleared when the selection disappears, so spin3 keeps the last word it
            // was given.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        // Same position-to-colour table as value_003, recorded in spin4.
        value_004.setAdapter(adspin_color);
        value_004.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    spin4 = "WHITE";
                } else if (position == 1) {
                    spin4 = "RED";
                } else if (position == 2) {
                    spin4 = "BLUE";
                } else if (position == 3) {
                    spin4 = "GREEN";
                } else if (position == 4) {
                    spin4 = "YELLOW";
                } else if (position == 5) {
                    spin4 = "CYAN";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same table again, recorded in spin5.
        value_005.setAdapter(adspin_color);
        value_005.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    spin5 = "WHITE";
                } else if (position == 1) {
                    spin5 = "RED";
                } else if (position == 2) {
                    spin5 = "BLUE";
                } else if (position == 3) {
                    spin5 = "GREEN";
                } else if (position == 4) {
                    spin5 = "YELLOW";
                } else if (position == 5) {
                    spin5 = "CYAN";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // value_009 is given the adspin_arange list, and its listener records positions 0 to 5
        // using the same six words as the colour spinners; other positions leave spin9 unchanged.
        value_009.setAdapter(adspin_arange);
        value_009.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    spin9 = "WHITE";
                } else if (position == 1) {
                    spin9 = "RED";
                } else if (position == 2) {
                    spin9 = "BLUE";
                } else if (position == 3) {
                    spin9 = "GREEN";
                } else if (position == 4) {
                    spin9 = "YELLOW";
                } else if (position == 5) {
                    spin9 = "CYAN";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // value_018 to value_022 each repeat the value_003 table and write their own spin field,
        // so any change to the order of the colour list has to be made in all of these listeners
        // and in the matching restore blocks.
        value_018.setAdapter(adspin_color);
        value_018.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    spin18 = "WHITE";
                } else if (position == 1) {
                    spin18 = "RED";
                } else if (position == 2) {
                    spin18 = "BLUE";
                } else if (position == 3) {
                    spin18 = "GREEN";
                } else if (position == 4) {
                    spin18 = "YELLOW";
                } else if (position == 5) {
                    spin18 = "CYAN";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        value_019.setAdapter(adspin_color);
        value_019.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    spin19 = "WHITE";
                } else if (position == 1) {
                    spin19 = "RED";
                } else if (position == 2) {
                    spin19 = "BLUE";
                } else if (position == 3) {
                    spin19 = "GREEN";
                } else if (position == 4) {
                    spin19 = "YELLOW";
                } else if (position == 5) {
                    spin19 = "CYAN";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        value_020.setAdapter(adspin_color);
        value_020.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    spin20 = "WHITE";
                } else if (position == 1) {
                    spin20 = "RED";
                } else if (position == 2) {
                    spin20 = "BLUE";
                } else if (position == 3) {
                    spin20 = "GREEN";
                } else if (position == 4) {
                    spin20 = "YELLOW";
                } else if (position == 5) {
                    spin20 = "CYAN";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        value_021.setAdapter(adspin_color);
        value_021.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    spin21 = "WHITE";
                } else if (position == 1) {
                    spin21 = "RED";
                } else if (position == 2) {
                    spin21 = "BLUE";
                } else if (position == 3) {
                    spin21 = "GREEN";
                } else if (position == 4) {
                    spin21 = "YELLOW";
                } else if (position == 5) {
                    spin21 = "CYAN";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        value_022.setAdapter(adspin_color);
        value_022.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    spin22 = "WHITE";
                } else if (position == 1) {
                    spin22 = "RED";
                } else if (position == 2) {
                    spin22 = "BLUE";
                } else if (position == 3) {
                    spin22 = "GREEN";
                } else if (position == 4) {
                    spin22 = "YELLOW";
                } else if (position == 5) {
                    spin22 = "CYAN";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // value_023 uses the sound list with four positions; besides recording spin23, its
        // listener also resets the prompt so that it names the current choice.
        value_023.setAdapter(adspin_sound);
        value_023.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 records CENTER_UP and switches to the matching prompt; positions
                // above 3 leave both spin23 and the prompt as they were.
                if (position == 0) {
                    spin23 = "UP";
                    value_023.setPrompt("상");
                } else if (position == 1) {
                    spin23 = "CENTER_UP";
                    value_023.setPrompt("중-상");
                } else if (position == 2) {
                    spin23 = "CENTER_DOWN";
                    value_023.setPrompt("중-하");
                } else if (position == 3) {
                    spin23 = "DOWN";
                    value_023.setPrompt("하");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // After a click the code is "1" if the box is now ticked and "0" if not; the same pattern
        // repeats for each on/off box below.
        value_006.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_006.isChecked()) {
                    cb6 = "1";
                } else {
                    cb6 = "0";
                }
            }
        });

        value_007.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_007.isChecked()) {
                    cb7 = "1";
                } else {
                    cb7 = "0";
                }
            }
        });

        value_008.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_008.isChecked()) {
                    cb8 = "1";
                } else {
                    cb8 = "0";
                }
            }
        });

        // value_010 to value_017 follow the same on/off rule, each writing the cb field with its
        // own number.
        value_010.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_010.isChecked()) {
                    cb10 = "1";
                } else {
                    cb10 = "0";
                }
            }
        });


        value_011.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_011.isChecked()) {
                    cb11 = "1";
                } else {
                    cb11 = "0";
                }
            }
        });

        value_012.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_012.isChecked()) {
                    cb12 = "1";
                } else {
                    cb12 = "0";
                }
            }
        });


        value_013.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_013.isChecked()) {
                    cb13 = "1";
                } else {
                    cb13 = "0";
                }
            }
        });

        value_014.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_014.isChecked()) {
                    cb14 = "1";
                } else {
                    cb14 = "0";
                }
            }
        });

        value_015.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_015.isChecked()) {
                    cb15 = "1";
                } else {
                    cb15 = "0";
                }
            }
        });


        value_016.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_016.isChecked()) {
                    cb16 = "1";
                } else {
                    cb16 = "0";
                }
            }
        });

        value_017.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_017.isChecked()) {
                    cb17 = "1";
                } else {
                    cb17 = "0";
                }
            }
        });


        // Logs the first saved value under the DEVTAG tag before deciding whether to restore.
        Log.d("DEVTAG", "MainActivity.KEY_VALUE_001=" + MainActivity.KEY_VALUE_001);
        // A non-empty KEY_VALUE_001 is the only signal that saved settings exist; when it is empty
        // the defaults above stay, even if the other KEY_VALUE fields hold values. The length call
        // itself sits outside any try block.
        if (MainActivity.KEY_VALUE_001.length() > 0) {
            value_001.setText(MainActivity.KEY_VALUE_001);

            // Each restore step has its own try, so a null saved value, which makes
            // equalsIgnoreCase throw, skips only that step and leaves that widget's default in
            // place. Matching ignores case, and a value other than "1", "2" or "3" leaves the
            // group as it is.
            try {
                if (MainActivity.KEY_VALUE_002.equalsIgnoreCase("1")) {
                    value_002_1.setChecked(true);
                    value_002_2.setChecked(false);
                    value_002_3.setChecked(false);
                } else if (MainActivity.KEY_VALUE_002.equalsIgnoreCase("2")) {
                    value_002_1.setChecked(false);
                    value_002_2.setChecked(true);
                    value_002_3.setChecked(false);
                } else if (MainActivity.KEY_VALUE_002.equalsIgnoreCase("3")) {
                    value_002_1.setChecked(false);
                    value_002_2.setChecked(false);
                    value_002_3.setChecked(true);
                }
            } catch (Exception e) {
            }

            // A saved colour word selects its position and sets the prompt paired with that
            // colour; "red" matches RED because case is ignored, and an unknown word leaves the
            // spinner at its current position and default prompt. spin3 itself is filled in by the
            // selection listener when the spinner reports the new position.
            try {
                if (MainActivity.KEY_VALUE_003.equalsIgnoreCase("WHITE")) {
                    value_003.setPrompt("하얀");
                    value_003.setSelection(0);
                } else if (MainActivity.KEY_VALUE_003.equalsIgnoreCase("RED")) {
                    value_003.setPrompt("빨강");
                    value_003.setSelection(1);
                } else if (MainActivity.KEY_VALUE_003.equalsIgnoreCase("BLUE")) {
                    value_003.setPrompt("파랑");
                    value_003.setSelection(2);
                } else if (MainActivity.KEY_VALUE_003.equalsIgnoreCase("GREEN")) {
                    value_003.setPrompt("녹색");
                    value_003.setSelection(3);
                } else if (MainActivity.KEY_VALUE_003.equalsIgnoreCase("YELLOW")) {
                    value_003.setPrompt("노랑");
                    value_003.setSelection(4);
                } else if (MainActivity.KEY_VALUE_003.equalsIgnoreCase("CYAN")) {
                    value_003.setPrompt("청록");
                    value_003.setSelection(5);
                }
            } catch (Exception e) {
            }


            // Same word-to-position table as value_003, applied to value_004.
            try {
                if (MainActivity.KEY_VALUE_004.equalsIgnoreCase("WHITE")) {
                    value_004.setPrompt("하얀");
                    value_004.setSelection(0);
                } else if (MainActivity.KEY_VALUE_004.equalsIgnoreCase("RED")) {
                    value_004.setPrompt("빨강");
                    value_004.setSelection(1);
                } else if (MainActivity.KEY_VALUE_004.equalsIgnoreCase("BLUE")) {
                    value_004.setPrompt("파랑");
                    value_004.setSelection(2);
                } else if (MainActivity.KEY_VALUE_004.equalsIgnoreCase("GREEN")) {
                    value_004.setPrompt("녹색");
                    value_004.setSelection(3);
                } else if (MainActivity.KEY_VALUE_004.equalsIgnoreCase("YELLOW")) {
                    value_004.setPrompt("노랑");
                    value_004.setSelection(4);
                } else if (MainActivity.KEY_VALUE_004.equalsIgnoreCase("CYAN")) {
                    value_004.setPrompt("청록");
                    value_004.setSelection(5);
                }
            } catch (Exception e) {
            }


            // Same table applied to value_005.
            try {
                if (MainActivity.KEY_VALUE_005.equalsIgnoreCase("WHITE")) {
                    value_005.setPrompt("하얀");
                    value_005.setSelection(0);
                } else if (MainActivity.KEY_VALUE_005.equalsIgnoreCase("RED")) {
                    value_005.setPrompt("빨강");
                    value_005.setSelection(1);
                } else if (MainActivity.KEY_VALUE_005.equalsIgnoreCase("BLUE")) {
                    value_005.setPrompt("파랑");
                    value_005.setSelection(2);
                } else if (MainActivity.KEY_VALUE_005.equalsIgnoreCase("GREEN")) {
                    value_005.setPrompt("녹색");
                    value_005.setSelection(3);
                } else if (MainActivity.KEY_VALUE_005.equalsIgnoreCase("YELLOW")) {
                    value_005.setPrompt("노랑");
                    value_005.setSelection(4);
                } else if (MainActivity.KEY_VALUE_005.equalsIgnoreCase("CYAN")) {
                    value_005.setPrompt("청록");
                    value_005.setSelection(5);
                }
            } catch (Exception e) {
            }


            // One try covers these three boxes, so a null KEY_VALUE_006 also skips the restore of
            // 007 and 008, leaving all three ticked from the defaults; a null KEY_VALUE_007
            // restores 006 but skips 007 and 008. Any value other than "1", such as "0", unticks
            // the box.
            try {

                if (MainActivity.KEY_VALUE_006.equalsIgnoreCase("1")) {
                    value_006.setChecked(true);
                } else {
                    value_006.setChecked(false);
                }

                if (MainActivity.KEY_VALUE_007.equalsIgnoreCase("1")) {
                    value_007.setChecked(true);
                } else {
                    value_007.setChecked(false);
                }

                if (MainActivity.KEY_VALUE_008.equalsIgnoreCase("1")) {
                    value_008.setChecked(true);
                } else {
                    value_008.setChecked(false);
                }
            } catch (Exception e) {
            }

            // Only the position is restored for this spinner; its prompt keeps the default set
            // earlier in onCreate.
            try {
                if (MainActivity.KEY_VALUE_009.equalsIgnoreCase("WHITE")) {
                    value_009.setSelection(0);
                } else if (MainActivity.KEY_VALUE_009.equalsIgnoreCase("RED")) {
                    value_009.setSelection(1);
                } else if (MainActivity.KEY_VALUE_009.equalsIgnoreCase("BLUE")) {
                    value_009.setSelection(2);
                } else if (MainActivity.KEY_VALUE_009.equalsIgnoreCase("GREEN")) {
                    value_009.setSelection(3);
                } else if (MainActivity.KEY_VALUE_009.equalsIgnoreCase("YELLOW")) {
                    value_009.setSelection(4);
                } else if (MainActivity.KEY_VALUE_009.equalsIgnoreCase("CYAN")) {
                    value_009.setSelection(5);
                }
            } catch (Exception e) {
            }

            // setChecked does not go through the click listeners, so restoring a box leaves its cb
            // field untouched; saving is still correct because SettingValueRegist reads isChecked
            // directly.
            try {
                if (MainActivity.KEY_VALUE_010.equalsIgnoreCase("1")) {
                    value_010.setChecked(true);
                } else {
                    value_010.setChecked(false);
                }
            } catch (Exception e) {
            }

            try {
                if (MainActivity.KEY_VALUE_011.equalsIgnoreCase("1")) {
                    value_011.setChecked(true);
                } else {
                    value_011.setChecked(false);
                }
            } catch (Exception e) {
            }

            try {
                if (MainActivity.KEY_VALUE_012.equalsIgnoreCase("1")) {
                    value_012.setChecked(true);
                } else {
                    value_012.setChecked(false);
                }
            } catch (Exception e) {
            }

            try {
                if (MainActivity.KEY_VALUE_013.equalsIgnoreCase("1")) {
                    value_013.setChecked(true);
                } else {
                    value_013.setChecked(false);
                }
            } catch (Exception e) {
            }

            try {
                if (MainActivity.KEY_VALUE_014.equalsIgnoreCase("1")) {
                    value_014.setChecked(true);
                } else {
                    value_014.setChecked(false);
                }
            } catch (Exception e) {
            }

            try {
                if (MainActivity.KEY_VALUE_015.equalsIgnoreCase("1")) {
                    value_015.setChecked(true);
                } else {
                    value_015.setChecked(false);
                }
            } catch (Exception e) {
            }

            try {
                if (MainActivity.KEY_VALUE_016.equalsIgnoreCase("1")) {
                    value_016.setChecked(true);
                } else {
                    value_016.setChecked(false);
                }
            } catch (Exception e) {
            }

            try {
                if (MainActivity.KEY_VALUE_017.equalsIgnoreCase("1")) {
                    value_017.setChecked(true);
                } else {
                    value_017.setChecked(false);
                }
            } catch (Exception e) {
            }


            // value_018 to value_022 are restored with the same word-to-position and prompt table
            // as value_003, one try block each.
            try {
                if (MainActivity.KEY_VALUE_018.equalsIgnoreCase("WHITE")) {
                    value_018.setPrompt("하얀");
                    value_018.setSelection(0);
                } else if (MainActivity.KEY_VALUE_018.equalsIgnoreCase("RED")) {
                    value_018.setPrompt("빨강");
                    value_018.setSelection(1);
                } else if (MainActivity.KEY_VALUE_018.equalsIgnoreCase("BLUE")) {
                    value_018.setPrompt("파랑");
                    value_018.setSelection(2);
                } else if (MainActivity.KEY_VALUE_018.equalsIgnoreCase("GREEN")) {
                    value_018.setPrompt("녹색");
                    value_018.setSelection(3);
                } else if (MainActivity.KEY_VALUE_018.equalsIgnoreCase("YELLOW")) {
                    value_018.setPrompt("노랑");
                    value_018.setSelection(4);
                } else if (MainActivity.KEY_VALUE_018.equalsIgnoreCase("CYAN")) {
                    value_018.setPrompt("청록");
                    value_018.setSelection(5);
                }
            } catch (Exception e) {
            }


            try {
                if (MainActivity.KEY_VALUE_019.equalsIgnoreCase("WHITE")) {
                    value_019.setPrompt("하얀");
                    value_019.setSelection(0);
                } else if (MainActivity.KEY_VALUE_019.equalsIgnoreCase("RED")) {
                    value_019.setPrompt("빨강");
                    value_019.setSelection(1);
                } else if (MainActivity.KEY_VALUE_019.equalsIgnoreCase("BLUE")) {
                    value_019.setPrompt("파랑");
                    value_019.setSelection(2);
                } else if (MainActivity.KEY_VALUE_019.equalsIgnoreCase("GREEN")) {
                    value_019.setPrompt("녹색");
                    value_019.setSelection(3);
                } else if (MainActivity.KEY_VALUE_019.equalsIgnoreCase("YELLOW")) {
                    value_019.setPrompt("노랑");
                    value_019.setSelection(4);
                } else if (MainActivity.KEY_VALUE_019.equalsIgnoreCase("CYAN")) {
                    value_019.setPrompt("청록");
                    value_019.setSelection(5);
                }
            } catch (Exception e) {
            }


            try {
                if (MainActivity.KEY_VALUE_020.equalsIgnoreCase("WHITE")) {
                    value_020.setPrompt("하얀");
                    value_020.setSelection(0);
                } else if (MainActivity.KEY_VALUE_020.equalsIgnoreCase("RED")) {
                    value_020.setPrompt("빨강");
                    value_020.setSelection(1);
                } else if (MainActivity.KEY_VALUE_020.equalsIgnoreCase("BLUE")) {
                    value_020.setPrompt("파랑");
                    value_020.setSelection(2);
                } else if (MainActivity.KEY_VALUE_020.equalsIgnoreCase("GREEN")) {
                    value_020.setPrompt("녹색");
                    value_020.setSelection(3);
                } else if (MainActivity.KEY_VALUE_020.equalsIgnoreCase("YELLOW")) {
                    value_020.setPrompt("노랑");
                    value_020.setSelection(4);
                } else if (MainActivity.KEY_VALUE_020.equalsIgnoreCase("CYAN")) {
                    value_020.setPrompt("청록");
                    value_020.setSelection(5);
                }
            } catch (Exception e) {
            }


            try {
                if (MainActivity.KEY_VALUE_021.equalsIgnoreCase("WHITE")) {
                    value_021.setPrompt("하얀");
                    value_021.setSelection(0);
                } else if (MainActivity.KEY_VALUE_021.equalsIgnoreCase("RED")) {
                    value_021.setPrompt("빨강");
                    value_021.setSelection(1);
                } else if (MainActivity.KEY_VALUE_021.equalsIgnoreCase("BLUE")) {
                    value_021.setPrompt("파랑");
                    value_021.setSelection(2);
                } else if (MainActivity.KEY_VALUE_021.equalsIgnoreCase("GREEN")) {
                    value_021.setPrompt("녹색");
                    value_021.setSelection(3);
                } else if (MainActivity.KEY_VALUE_021.equalsIgnoreCase("YELLOW")) {
                    value_021.setPrompt("노랑");
                    value_021.setSelection(4);
                } else if (MainActivity.KEY_VALUE_021.equalsIgnoreCase("CYAN")) {
                    value_021.setPrompt("청록");
                    value_021.setSelection(5);
                }
            } catch (Exception e) {
            }


            try {
                if (MainActivity.KEY_VALUE_022.equalsIgnoreCase("WHITE")) {
                    value_022.setPrompt("하얀");
                    value_022.setSelection(0);
                } else if (MainActivity.KEY_VALUE_022.equalsIgnoreCase("RED")) {
                    value_022.setPrompt("빨강");
                    value_022.setSelection(1);
                } else if (MainActivity.KEY_VALUE_022.equalsIgnoreCase("BLUE")) {
                    value_022.setPrompt("파랑");
                    value_022.setSelection(2);
                } else if (MainActivity.KEY_VALUE_022.equalsIgnoreCase("GREEN")) {
                    value_022.setPrompt("녹색");
                    value_022.setSelection(3);
                } else if (MainActivity.KEY_VALUE_022.equalsIgnoreCase("YELLOW")) {
                    value_022.setPrompt("노랑");
                    value_022.setSelection(4);
                } else if (MainActivity.KEY_VALUE_022.equalsIgnoreCase("CYAN")) {
                    value_022.setPrompt("청록");
                    value_022.setSelection(5);
                }
            } catch (Exception e) {
            }

            // The sound spinner has its own four-word table, matched case-insensitively; an
            // unknown word leaves it at its current position.
            try {
                Log.d("DEVTAG", "MainActivity.KEY_VALUE_023=" + MainActivity.KEY_VALUE_023);
                if (MainActivity.KEY_VALUE_023.equalsIgnoreCase("UP")) {
                    value_023.setPrompt("상");
                    value_023.setSelection(0);
                } else if (MainActivity.KEY_VALUE_023.equalsIgnoreCase("CENTER_UP")) {
                    value_023.setPrompt("중-상");
                    value_023.setSelection(1);
                } else if (MainActivity.KEY_VALUE_023.equalsIgnoreCase("CENTER_DOWN")) {
                    value_023.setPrompt("중-하");
                    value_023.setSelection(2);
                } else if (MainActivity.KEY_VALUE_023.equalsIgnoreCase("DOWN")) {
                    value_023.setPrompt("하");
                    value_023.setSelection(3);
                }
            } catch (Exception e) {
                // Unlike the other blocks, this one logs what it catches; e.toString() gives the
                // exception class and message, so a null saved value shows up as a
                // NullPointerException entry.
                Log.e("설정값", e.toString());
            }


        }
    }


    /**
     * Collects the current widget state into the code fields, saves every code to the private
     * preference file in one commit, then copies the same codes into the MainActivity statics.
     * Check box codes are recomputed here, so they do not depend on the click listeners having
     * run; spinner codes are taken as the listeners left them.
     */
    private void SettingValueRegist() {

        // SharedPref 설정
        if (value_002_1.isChecked() && value_002_2.isChecked() == false && value_002_3.isChecked() == false) {
            // Exactly one ticked box maps to its own number; for example, only the third box
            // ticked gives "3".
            cb2 = "1";
        } else if (value_002_1.isChecked() == false && value_002_2.isChecked() && value_002_3.isChecked() == false) {
            cb2 = "2";
        } else if (value_002_1.isChecked() == false && value_002_2.isChecked() == false && value_002_3.isChecked()) {
            cb2 = "3";
        } else {
            // Reached when no box or more than one box is ticked, for instance after the user
            // unticks the current choice, so the first option is saved.
            cb2 = "1";
        }


        // Each on/off code is recalculated from its box, so a box never clicked, or one set only
        // by the restore in onCreate, is still saved as "1" or "0" rather than null.
        if (value_006.isChecked()) {
            cb6 = "1";
        } else {
            cb6 = "0";
        }

        if (value_007.isChecked()) {
            cb7 = "1";
        } else {
            cb7 = "0";
        }

        if (value_008.isChecked()) {
            cb8 = "1";
        } else {
            cb8 = "0";
        }


        if (value_010.isChecked()) {
            cb10 = "1";
        } else {
            cb10 = "0";
        }

        if (value_011.isChecked()) {
            cb11 = "1";
        } else {
            cb11 = "0";
        }

        if (value_012.isChecked()) {
            cb12 = "1";
        } else {
            cb12 = "0";
        }

        if (value_013.isChecked()) {
            cb13 = "1";
        } else {
            cb13 = "0";
        }

        if (value_014.isChecked()) {
            cb14 = "1";
        } else {
            cb14 = "0";
        }

        if (value_015.isChecked()) {
            cb15 = "1";
        } else {
            cb15 = "0";
        }

        if (value_016.isChecked()) {
            cb16 = "1";
        } else {
            cb16 = "0";
        }

        if (value_017.isChecked()) {
            cb17 = "1";
        } else {
            cb17 = "0";
        }


        // putString with a null value removes the key, so a
        // spinner whose field is still null leaves no entry in the file.
        SharedPreferences pref = getSharedPreferences("pref_delivery_rider_set", MODE_PRIVATE);
        // All puts go into one editor and take effect together when commit runs; commit writes on
        // the calling thread before it returns, so the file is updated before finish is called.
        SharedPreferences.Editor editor = pref.edit();
        // The text is saved exactly as typed, without any numeric check; an empty field saves an
        // empty string, and on the next visit that empty KEY_VALUE_001 stops the restore, so the
        // default 15 is shown again.
        editor.putString("KEY_VALUE_001", value_001.getText().toString());
        editor.putString("KEY_VALUE_002", cb2);
        editor.putString("KEY_VALUE_003", spin3);
        editor.putString("KEY_VALUE_004", spin4);
        editor.putString("KEY_VALUE_005", spin5);
        editor.putString("KEY_VALUE_006", cb6);
        editor.putString("KEY_VALUE_007", cb7);
        editor.putString("KEY_VALUE_008", cb8);
        editor.putString("KEY_VALUE_009", spin9);
        editor.putString("KEY_VALUE_010", cb10);
        editor.putString("KEY_VALUE_011", cb11);
        editor.putString("KEY_VALUE_012", cb12);
        editor.putString("KEY_VALUE_013", cb13);
        editor.putString("KEY_VALUE_014", cb14);
        editor.putString("KEY_VALUE_015", cb15);
        editor.putString("KEY_VALUE_016", cb16);
        editor.putString("KEY_VALUE_017", cb17);
        editor.putString("KEY_VALUE_018", spin18);
        editor.putString("KEY_VALUE_019", spin19);
        editor.putString("KEY_VALUE_020", spin20);
        editor.putString("KEY_VALUE_021", spin21);
        editor.putString("KEY_VALUE_022", spin22);
        editor.putString("KEY_VALUE_023", spin23);
        // The boolean result of commit is not checked, so the statics below are updated whether or
        // not the write succeeded.
        editor.commit();


        // The statics get the same values as the file, so a later visit to this screen in the same
        // process restores from them without rereading preferences; text and codes here mirror the
        // puts key for key.
        MainActivity.KEY_VALUE_001 = value_001.getText().toString();
        MainActivity.KEY_VALUE_002 = cb2;
        MainActivity.KEY_VALUE_003 = spin3;
        MainActivity.KEY_VALUE_004 = spin4;
        MainActivity.KEY_VALUE_005 = spin5;
        MainActivity.KEY_VALUE_006 = cb6;
        MainActivity.KEY_VALUE_007 = cb7;
        MainActivity.KEY_VALUE_008 = cb8;
        MainActivity.KEY_VALUE_009 = spin9;
        MainActivity.KEY_VALUE_010 = cb10;
        MainActivity.KEY_VALUE_011 = cb11;
        MainActivity.KEY_VALUE_012 = cb12;
        MainActivity.KEY_VALUE_013 = cb13;
        MainActivity.KEY_VALUE_014 = cb14;
        MainActivity.KEY_VALUE_015 = cb15;
        MainActivity.KEY_VALUE_016 = cb16;
        MainActivity.KEY_VALUE_017 = cb17;
        MainActivity.KEY_VALUE_018 = spin18;
        MainActivity.KEY_VALUE_019 = spin19;
        MainActivity.KEY_VALUE_020 = spin20;
        MainActivity.KEY_VALUE_021 = spin21;
        MainActivity.KEY_VALUE_022 = spin22;
        MainActivity.KEY_VALUE_023 = spin23;


    }


    // 여기서 뒤로가기 버튼을 콘트롤 하면 된다
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only key-down events for the keys listed in the switch are acted on.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (keyCode) {
                // Back saves first and then closes the screen, so the values are committed before
                // the activity is asked to finish; other keys fall through without any action.
                case KeyEvent.KEYCODE_BACK:

                    // 환경셋팅 값 저장
                    SettingValueRegist();
                    finish();
                    break;
            }
        }

        return false; // 이벤트를 소비하지 않고 false 반환
    }

}
