package com.prisario.music.model.soundclip;

public class TimeEditText extends android.widget.EditText {
}
