/*
 * Holds one multiple-choice exam question with up to five options, an answer letter, an
 * explanation and optional image, explanation-image and audio references. Instances are built from
 * a JSON object (the normal path, also used by the static parse for arrays), from a raw string
 * array, or from explicit fields. Text setters pass values through format, so stored question,
 * option and explanation text is already unescaped. The question can be written back out as JSON,
 * optionally Base64-encoding the text fields, or rendered as a small HTML fragment, and relative
 * media names are resolved against InternetReader.host.
 */
package com.norvivia.newlms.Exams;

import android.util.Log;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question {
    /**
     * Static counter shared by every instance, but only the eight-argument constructor increments
     * it.
     */
    public static int number;
    private String question = "";
    private String optionA = "";
    private String optionB = "";
    private String optionC = "";
    private String optionD = "";
    private String optionE = "";
    private String answer = "";
    private String explanation = "";
    private String id = "";
    private String subject = "";
    private String image = "";
    String time = "";
    String audio ="";
    private String imageExplanation = "";

    public Question() {

    }

    /**
     * Invalid JSON is swallowed, leaving every field at its empty default.
     */
    public Question(String json_str) {
        JSONObject json;

        try {
            json = new JSONObject(json_str);
            parseJSONObject(json);
        } catch (Exception e) {

        }

    }

    /**
     * Fields are assigned directly, bypassing format and the setters, so escaped text stays as
     * given.
     */
    public Question(String que, String a, String b, String c, String d,
                    String e, String Answer, String explanation) {
        this.question = que;
        this.optionA = a;
        this.optionB = b;
        this.optionC = c;
        this.optionD = d;
        this.optionE = e;
        this.answer = Answer;
        this.explanation = explanation;
        number++;
    }

    public Question(JSONObject obj) {
        parseJSONObject(obj);
    }

    /**
     * Needs at least six elements (question, A–D, answer); a seventh becomes the explanation and
     * is skipped if absent. Option E is never set here, so it stays empty and appendPrefixes
     * leaves it empty.
     */
    public Question(String[] objs) {
        setQuestion(objs[0]);
        setOptionA(objs[1]);
        setOptionB(objs[2]);
        setOptionC(objs[3]);
        setOptionD(objs[4]);
        setAnswer(objs[5]);
        try {
            setExplanation(objs[6]);
        } catch (Exception e) {
        }
        appendPrefixes();
    }

    /**
     * Stops at the first element that fails but keeps the questions parsed before it; never
     * returns null, only a possibly empty list.
     */
    public static ArrayList<Question> parse(String json_str) {
        ArrayList<Question> questions = new ArrayList<Question>();
        try {
            JSONArray array = new JSONArray(json_str);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Question current_question = new Question(json);
                questions.add(current_question);

            }

        } catch (Exception e) {
            Log.d("adfafasfdaf", "error in parse " + e.toString());
        }
        return questions;
    }

    // Prepends "A. ", "B. ", ... to each option that does not already start with its letter. The
    // space lets a one-character option be tested; an empty option still throws and stays empty.
    void appendPrefixes() {
        try {
            if (!(getOptionA() + " ").substring(0, 2).equalsIgnoreCase("A.")) {
                setOptionA("A. " + getOptionA());
            }
        } catch (Exception exception) {
        }

        try {
            if (!(getOptionB() + " ").substring(0, 2).equalsIgnoreCase("B.")) {
                setOptionB("B. " + getOptionB());
            }
        } catch (Exception exception) {
        }

        try {
            if (!(getOptionC() + " ").substring(0, 2).equalsIgnoreCase("C.")) {
                setOptionC("C. " + getOptionC());
            }
        } catch (Exception exception) {
        }

        try {
            if (!(getOptionD() + " ").substring(0, 2).equalsIgnoreCase("D.")) {
                setOptionD("D. " + getOptionD());
            }
        } catch (Exception exception) {
        }

        try {
            if (!(getOptionE() + " ").substring(0, 2).equalsIgnoreCase("E.")) {
                setOptionE("E. " + getOptionE());
            }
        } catch (Exception exception) {
        }
    }

    /**
     * One outer try means a missing required key ends parsing there, leaving later fields empty:
     * if "image" is absent, audio and image_exp stay "". Only optione and explanation have their
     * own try, so either may be absent without aborting.
     */
    private void parseJSONObject(JSONObject json) {
        try {
            setQuestion(json.getString("question"));
            setId(json.getString("id"));
            setOptionA(json.getString("optiona"));
            setOptionB(json.getString("optionb"));
            setOptionC(json.getString("optionc"));
            setOptionD(json.getString("optiond"));
            try {
                setOptionE(json.getString("optione"));
            } catch (Exception e) {

            }

            try {
                setExplanation(json.getString("explanation"));
            } catch (Exception e) {
            }

            // Answer, id, image, audio and image_exp are stored without format.
            setAnswer(json.getString("answer"));
            setImage(json.getString("image"));
            setAudio(json.getString("audio"));
            setImageExplanation((json.getString("image_exp")));
        } catch (Exception e) {
        }
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {

        this.question = format(question);
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = format(optionA);
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = format(optionB);
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = format(optionC);
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = format(optionD);
    }

    public String getOptionE() {
        return optionE;
    }

    public void setOptionE(String optionE) {
        this.optionE = format(optionE);
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = format(explanation);

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Turns "&lt;" and "&gt;" back into angle brackets before Global.removeQuotes, e.g. "a &lt; b"
     * becomes "a < b" before quote handling. A null value throws here.
     */
    private String format(String value) {
        String formattedText = "";
        formattedText = value.replaceAll("&lt;", "<");
        formattedText = formattedText.replaceAll("&gt;", ">");
        formattedText = Global.removeQuotes(formattedText);

        return formattedText;
    }

    public JSONObject getContentAsJsonObject() {
        return getContentAsJsonObject(false);
    }

    /**
     * Uses the same keys parseJSONObject reads; subject and time are not written. Only text fields
     * are Base64-encoded, while image, image_exp, id and audio always go out as-is.
     */
    public JSONObject getContentAsJsonObject(boolean base64EncodeFields) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("question", base64EncodeFields?MyBase64.encode(getQuestion()):getQuestion());
            jsonObject.put("optiona", base64EncodeFields?MyBase64.encode(getOptionA()):getOptionA());
            jsonObject.put("optionb", base64EncodeFields?MyBase64.encode(getOptionB()):getOptionB());
            jsonObject.put("optionc", base64EncodeFields?MyBase64.encode(getOptionC()):getOptionC());
            jsonObject.put("optiond", base64EncodeFields?MyBase64.encode(getOptionD()):getOptionD());
            jsonObject.put("optione", base64EncodeFields?MyBase64.encode(getOptionE()):getOptionE());
            jsonObject.put("answer", base64EncodeFields?MyBase64.encode(getAnswer()):getAnswer());
            jsonObject.put("image", getImage());
            jsonObject.put("image_exp", getImageExplanation());
            jsonObject.put("id", getId());
            jsonObject.put("audio", getAudio());
            jsonObject.put("explanation", base64EncodeFields?MyBase64.encode(getExplanation()):getExplanation());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getContentAsJson(){
        return getContentAsJsonObject().toString();
    }

    @Override
    public String toString() {
        return getContentAsJsonObject().toString();
    }


    /**
     * Prefixes the id so offline and online questions with the same id get distinct keys, e.g. id
     * "42" offline gives "offlinequestion_42".
     */
    public String getBlogID(boolean isOffline){
        if (isOffline){
            return "offlinequestion_" + getId();
        }else{
            return "onlinequestion_" + getId();
        }

    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Option E is optional here; question, options A–D and the answer must each be non-empty.
     */
    public boolean isComplete(){
        if (question.length()<1){
            return false;
        }

        if (optionA.length()<1){
            return false;
        }

        if (optionB.length()<1){
            return false;
        }

        if (optionC.length()<1){
            return false;
        }

        if (optionD.length()<1){
            return false;
        }

        if (answer.length()<1){
            return false;
        }

        return true;
    }

    /**
     * The parameter shadows the static counter; only options A–D are emitted, so option E never
     * appears in this HTML.
     */
    public String toHTML(int number){
        String str = "";

        str += number + ". " + question;
        str+="</br>";
        str+="<br>" + optionA + "</br>";
        str+="<br>" + optionB + "</br>";
        str+="<br>" + optionC + "</br>";
        str+="<br>" + optionD + "</br>";
        str+="<br></br><br>";

        return str;

    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean hasOptionE(){
        return optionE.length()>0;
    }

    /**
     * A value Image.isFullUrlPath accepts is returned untouched; otherwise it is treated as a file
     * name under the revision image directory, e.g. "q1.png" becomes host +
     * "/functions/mycampus/glusterfs/revision/img/q1.png".
     */
    public String getImageUrl(){
        if (Image.isFullUrlPath(getImage())){
            return getImage();
        }else {
            return InternetReader.host + "/functions/mycampus/glusterfs/revision/img/" + getImage();
        }
    }

    public String getImageExplanationUrl(){
        if (Image.isFullUrlPath(getImageExplanation())){
            return getImageExplanation();
        }else {
            return InternetReader.host + "/functions/mycampus/glusterfs/revision/img/" + getImageExplanation();
        }
    }

    /**
     * Checks only for a non-empty name, without trimming, unlike hasExplanation.
     */
    public boolean hasImage(){
        return getImage().length()>0;
    }

    public boolean hasImageExplanation(){
        return getImageExplanation().length()>0;
    }

    public boolean hasAudio(){
        return getAudio().length()>0;
    }
    public String getAudio(){
        return audio;
    }

    public void setAudio(String audio){
        this.audio= audio;
    }

    /**
     * Resolves like getImageUrl but under the revision audio directory.
     */
    public String getAudioUrl(){
        Log.d("adkjfaldfafd", "playting audio from " + InternetReader.host + "/revision/audio/" + getAudio());
        if (Image.isFullUrlPath(getAudio())){
            return getAudio();
        }else {
            return InternetReader.host + "/functions/mycampus/glusterfs/revision/audio/" + getAudio();
        }
    }

    /**
     * Returns the option text, which includes its "A. "-style prefix when appendPrefixes has run;
     * an answer that is not a letter a–e yields "".
     */
    public String getCorrectAnswer(){
        return getOption(getAnswer());
    }

    /**
     * Matching ignores case, so "B" and "b" both select option B.
     */
    private String getOption(String optionLetter){
        if (optionLetter.equalsIgnoreCase("a")){
            return getOptionA();
        }else if (optionLetter.equalsIgnoreCase("b")){
            return getOptionB();
        }else if (optionLetter.equalsIgnoreCase("c")){
            return getOptionC();
        }else if (optionLetter.equalsIgnoreCase("d")){
            return getOptionD();
        }else if (optionLetter.equalsIgnoreCase("e")){
            return getOptionE();
        }

        return "";
    }

    /**
     * Compares letters, not option text, so the answer field must hold a bare letter for this to
     * match.
     */
    public boolean isCorrect(String optionLetter){
        return optionLetter.equalsIgnoreCase(getAnswer());
    }

    public String getSelection(String optionLetter){
        return getOption(optionLetter);
    }

    /**
     * Trimming makes a whitespace-only explanation count as none.
     */
    public boolean hasExplanation(){
        return getExplanation().trim().length()>0;
    }

    public void setImageExplanation(String imageExplanation) {
        this.imageExplanation = imageExplanation;
    }

    public String getImageExplanation() {

        return imageExplanation;
    }
}
