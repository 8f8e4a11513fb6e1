/*
 * Turns a JSON template file into one ffmpeg-style argument string. buildCommand reads the file
 * with readJsonFile and renders the "images" entries with the caller's MediaInput paths and the
 * "static_inputs" entries with files under resPath. It then appends the joined "u", "k" and "d"
 * arrays and the quoted output path, and last runs expandPlaceholders over the whole string.
 * readImages reads the same file and returns only the "images" array, whose order is the order
 * buildCommand pairs with encodeInputs. Failures are printed and give an empty string or null
 * rather than an exception.
 */
package cn.pelletor.studio.filetools;

import android.util.Log;

import cn.pelletor.studio.model.MediaInput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FfmpegCommandBuilder {

    /**
     * Each token is swapped by plain text replacement, every occurrence of it, after the raw
     * command is logged. For example, "-{pythoncomplex}" becomes "-filter_complex".
     */
    private String expandPlaceholders(String command) {
        Log.d("COMMAND", "ACCURATE : " + command);

        return command.replace("{pythoncomplex}", "filter_complex")
                .replace("{pythonmerge}", "alphamerge")
                .replace("{pythono}", "overlay")
                .replace("{pythonz}", "zoom")
                .replace("{pythonf}", "fade");
    }

    /**
     * Each element gets one leading space, so ["-i","-y"] gives " -i -y" and an empty array gives
     * "". An element that can't be read as a string is printed and skipped.
     */
    private String joinArgs(JSONArray args) {
        String result = "";
        for (int i = 0; i < args.length(); i++) {
            try {
                result += " " + args.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Entry i of the array is paired with encodeInputs.get(i) by position, so encodeInputs needs
     * at least as many items as the array; get throws IndexOutOfBoundsException otherwise, and
     * only JSONException is caught here. If an entry lacks "prefix" or "postfix", the loop moves
     * on and keeps whatever of that entry was already appended.
     */
    private String buildInputArgs(JSONArray array, ArrayList<MediaInput> encodeInputs) {
        String result = "";

        for (int i = 0; i < array.length(); i++) {
            try {
                result += joinArgs(array.getJSONObject(i).getJSONArray("prefix"));
                result += " \"" + encodeInputs.get(i).getPath() + "\"";
                result += " " + joinArgs(array.getJSONObject(i).getJSONArray("postfix"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private JSONObject readJsonFile(String path) {
        JSONObject jsonObj = null;
        try {
            String json = "";
            try {
                BufferedReader br = new BufferedReader(new FileReader(path));
                StringBuilder sb = new StringBuilder();
                String line = br.readLine();

                while (line != null) {
                    sb.append(line);
                    line = br.readLine();
                }

                json = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This also runs after a read error; json is then "" and the constructor throws, so
            // the outer catch returns null, as it does for any text that isn't a JSON object.
            jsonObj = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return jsonObj;
    }

    /**
     * Same layout as buildInputArgs, but the path is the folder joined to the entry's "name" with
     * the platform separator: folder "/res" and name "bg.png" give "\"/res/bg.png\"" between the
     * prefix and postfix args.
     */
    private String buildStaticInputArgs(JSONArray array, String staticImagesFolder) {
        String result = "";

        for (int i = 0; i < array.length(); i++) {
            try {
                result += joinArgs(array.getJSONObject(i).getJSONArray("prefix"));
                result += " \"" +staticImagesFolder + File.separator + array.getJSONObject(i).getString("name") + "\"";
                result += " " + joinArgs(array.getJSONObject(i).getJSONArray("postfix"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * All seven keys must be JSON arrays, or getJSONArray throws and "" is returned, as it is when
     * the file can't be read or parsed.
     */
    public String buildCommand(String resPath, String jsonFilePath, String outputPath, ArrayList<MediaInput> encodeInputs) {
        try {
            JSONObject template = readJsonFile(jsonFilePath);
            if (template == null) {
                return "";
            }

            JSONArray images = template.getJSONArray("images");
            JSONArray staticInputs = template.getJSONArray("static_inputs");
            JSONArray u = template.getJSONArray("u");
            JSONArray k = template.getJSONArray("k");
            JSONArray e = template.getJSONArray("e");
            JSONArray a = template.getJSONArray("a");
            JSONArray d = template.getJSONArray("d");

            String inputArgs = buildInputArgs(images, encodeInputs);
            String staticInputArgs = buildStaticInputArgs(staticInputs, resPath);
            String globalArgs = joinArgs(u);
            String filterComplex = joinArgs(k);
            String mapArgs = joinArgs(d);
            // The parts are trimmed and joined with single spaces. The "k" arguments are wrapped
            // as one quoted token, so the whole filter graph stays a single argument. mapArgs is
            // not trimmed and keeps its leading space.
            String result = inputArgs.trim() + " " + staticInputArgs.trim() + " " + globalArgs.trim() + " \"" + filterComplex.trim() + "\" " + mapArgs + " \"" + outputPath + "\"";
            return expandPlaceholders(result);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Returns null when the file can't be parsed or has no "images" array.
     */
    public JSONArray readImages(String jsonFilePath) {
        try {
            JSONObject template = readJsonFile(jsonFilePath);
            if (template == null) {
                return null;
            }

            return template.getJSONArray("images");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
