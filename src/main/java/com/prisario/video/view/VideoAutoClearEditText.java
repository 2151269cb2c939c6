package com.prisario.video.view;

public class VideoAutoClearEditText extends android.widget.EditText {
}
