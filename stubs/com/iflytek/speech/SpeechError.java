// Stand-in for the iFlytek speech SDK's error: reported when nothing was recognised. Null means success.
package com.iflytek.speech;

public class SpeechError { }
