/*
 * Builds FFmpeg command lines from a JSON template file and the media the user picked.
 * buildCommand reads the template, turns its image and static-input entries into quoted input
 * arguments, picks video and audio option sets by the pro flag and the music track, joins
 * everything with the output path, and then swaps template tokens and text keys for their values.
 * parseTextEntries reads the same template's texts into PhotoItem objects whose replace_key and
 * value fields later drive that text substitution. A separate method returns a fixed argument list
 * that places a blurred square background behind the fitted video.
 */
package cn.pelletor.studio.util;

import android.content.Context;

import cn.pelletor.studio.data.PhotoItem;
import cn.pelletor.studio.model.MediaInput;
import cn.pelletor.studio.model.RenderSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FfmpegCommandBuilder {

    // Expands the template tokens and puts each text value, escaped for the filter syntax, in place of its key
    private String applyTextPlaceholders(String command, ArrayList<PhotoItem> textItems) {
        System.out.println(command);

        // The four structural tokens are expanded before any text is inserted, while {pythonf} is
        // expanded afterwards, so that token is also replaced inside inserted text values.
        command = command.replace("{pythoncomplex}", "filter_complex");
        command = command.replace("{pythonmerge}", "alphamerge");
        command = command.replace("{pythono}", "overlay");
        command = command.replace("{pythonz}", "zoom");

        if (textItems != null) {
            for (int i = 0; i < textItems.size(); i++) {
                try {
                    PhotoItem item = textItems.get(i);

                    // Backslashes are escaped first so the escapes added for later characters are
                    // not doubled again. Through the replacement syntax each backslash becomes
                    // four, a single quote becomes '\\\'', percent and colon gain three
                    // backslashes each, and a double quote gains one; for example a:b becomes
                    // a\\\:b.
                    String altText = item.getExtension().replaceAll("\\\\", "\\\\\\\\\\\\\\\\")
                            .replaceAll("'", "'\\\\\\\\\\\\''")
                            .replaceAll("%", "\\\\\\\\\\\\%")
                            .replaceAll(":", "\\\\\\\\\\\\:")
                            .replaceAll("\"", "\\\\\"");

                    // Text items come from parseTextEntries, where the mime type field holds the
                    // template's replace_key and the extension field its value, so every
                    // occurrence of the key in the command becomes the escaped value; an item that
                    // throws is skipped and the rest still apply.
                    command = command.replace(item.getMimeType(), altText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        command = command.replace("{pythonf}", "fade");

        return command;
    }

    /**
     * Each element is prefixed with one space, so ["-r", "30"] gives " -r 30" and an empty array
     * gives an empty string; callers trim where the leading space is unwanted, and elements that
     * cannot be read as strings are skipped.
     */
    private String joinArrayValues(JSONArray jsonArray) {
        String result = "";
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                result = result + " " + jsonArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Pairs template image entry i with selectedMedia entry i, so selectedMedia must hold at least
     * as many items as the images array; a shorter list throws IndexOutOfBoundsException, which is
     * not caught here and leaves buildCommand. For example prefix ["-loop","1"], path /a.jpg and
     * postfix ["-t","3"] append " -loop 1 "/a.jpg"  -t 3".
     */
    private String buildInputArgs(JSONArray jsonArray, ArrayList<MediaInput> selectedMedia) {
        String inputCommand = "";

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                inputCommand = inputCommand + joinArrayValues(jsonArray.getJSONObject(i).getJSONArray("prefix"));
                inputCommand = inputCommand + " \"" + selectedMedia.get(i).getPath() + "\"";
                inputCommand = inputCommand + " " + joinArrayValues(jsonArray.getJSONObject(i).getJSONArray("postfix"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return inputCommand;
    }

    /**
     * Joining lines without newlines keeps the JSON valid, since line breaks are only whitespace
     * between tokens. A missing or unreadable file leaves the text empty, which fails to parse
     * like any invalid JSON, and both cases return null.
     */
    private JSONObject readJsonFile(String jsonFilePath) {
        String jsonData = "";
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(jsonFilePath))) {
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                stringBuilder.append(line);
            }
            jsonData = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            return new JSONObject(jsonData);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works like buildInputArgs, but each path is the entry's name inside folderPath joined by the
     * platform separator, for example folder /t and name mask.png give "/t/mask.png".
     */
    private String buildStaticInputArgs(JSONArray staticInputsArray, String folderPath) {
        String staticInputCommand = "";

        for (int i = 0; i < staticInputsArray.length(); i++) {
            try {
                staticInputCommand = staticInputCommand + joinArrayValues(staticInputsArray.getJSONObject(i).getJSONArray("prefix"));
                staticInputCommand = staticInputCommand + " \"" + folderPath + File.separator + staticInputsArray.getJSONObject(i).getString("name") + "\"";
                staticInputCommand = staticInputCommand + " " + joinArrayValues(staticInputsArray.getJSONObject(i).getJSONArray("postfix"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return staticInputCommand;
    }

    /**
     * Returns an empty string when the template cannot be read or lacks any of the ten required
     * arrays; other runtime errors are not caught. musicUri and musicStart must not be null, since
     * equals is called on both.
     */
    public String buildCommand(Context context, String folderPath, String templatePath, String outputPath, ArrayList<MediaInput> selectedMedia, ArrayList<PhotoItem> textItems, boolean isPro, String musicUri, String musicStart) {
        try {
            JSONObject jsonData = readJsonFile(templatePath);

            if (jsonData == null) {
                return "";
            }

            JSONArray imagesArray = jsonData.getJSONArray("images");
            JSONArray staticInputsArray = jsonData.getJSONArray("static_inputs");
            JSONArray globalOptionsArray = jsonData.getJSONArray("u");
            JSONArray videoOptionsArray = jsonData.getJSONArray("k");
            JSONArray videoOptionsWithMusicArray = jsonData.getJSONArray("e");
            JSONArray audioOptionsWithMusicArray = jsonData.getJSONArray("a");
            JSONArray audioOptionsProWithMusicArray = jsonData.getJSONArray("a1");
            JSONArray outputOptionsArray = jsonData.getJSONArray("d");
            JSONArray videoOptionsProArray = jsonData.getJSONArray("s");
            JSONArray videoOptionsProWithMusicArray = jsonData.getJSONArray("h");

            String inputArgs = buildInputArgs(imagesArray, selectedMedia);
            String staticInputArgs = buildStaticInputArgs(staticInputsArray, folderPath);
            // For music /m.mp3 starting at 5 this gives -ss 5 -i "/m.mp3"; an empty start omits
            // -ss, and an empty URI gives no music input at all.
            String audioInput = musicUri.equals("") ? "" : (musicStart.equals("") ? "" : "-ss " + musicStart + " ") + "-i \"" + musicUri + "\"";
            String globalOptions = joinArrayValues(globalOptionsArray);
            // The video option words are wrapped in quotes as one token; this default set k is
            // kept only for a non-pro render without music.
            String videoCodecOptions = "\"" + joinArrayValues(videoOptionsArray).trim() + "\"";
            String audioOptions;

            // The option sets depend on the pro flag and on whether a music track is added
            if (!isPro || !musicUri.equals("")) {
                // Tracing the four cases: pro with music uses a1 and h, non-pro with music uses a
                // and e, non-pro without music keeps k with no audio options, and pro without
                // music reaches the outer else and uses s with no audio options.
                if (isPro && !musicUri.equals("")) {
                    audioOptions = joinArrayValues(audioOptionsProWithMusicArray).trim();
                    videoCodecOptions = "\"" + joinArrayValues(videoOptionsProWithMusicArray).trim() + "\"";
                } else if (isPro || musicUri.equals("")) {
                    audioOptions = "";
                } else {
                    audioOptions = joinArrayValues(audioOptionsWithMusicArray).trim();
                    videoCodecOptions = "\"" + joinArrayValues(videoOptionsWithMusicArray).trim() + "\"";
                }
            } else {
                videoCodecOptions = "\"" + joinArrayValues(videoOptionsProArray).trim() + "\"";
                audioOptions = "";
            }

            String outputOptions = joinArrayValues(outputOptionsArray);

            // Trailing spaces are added only to non-empty parts, so an absent part leaves no extra
            // gap in the joined command.
            if (!audioOptions.equals("")) {
                audioOptions = audioOptions + " ";
            }
            if (!audioInput.equals("")) {
                audioInput = audioInput + " ";
            }

            // The order is media inputs, static inputs, music input, global options, quoted video
            // options, audio options, output options and the quoted output path.
            String command = inputArgs.trim() + " " + staticInputArgs.trim() + " " + audioInput + globalOptions.trim() + " " + videoCodecOptions + " " + audioOptions + outputOptions + " \"" + outputPath + "\"";

            if (jsonData.has("texts")) {
                // The folder token is expanded only for templates that define texts; in any other
                // template it stays as written.
                command = command.replace("{folder_path}", folderPath + "/");
            }

            // Text substitution runs on the fully joined command, so a key is replaced wherever it
            // appears, in any part of it.
            return applyTextPlaceholders(command, textItems);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the template file again on every call; returns null when it cannot be read or has no
     * images array.
     */
    public JSONArray getImagesArray(String templatePath) {
        try {
            JSONObject jsonData = readJsonFile(templatePath);
            if (jsonData == null) {
                return null;
            }

            return jsonData.getJSONArray("images");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns separate arguments rather than one string, so the filter text carries no shell
     * quoting; -y lets the output file be overwritten.
     */
    public List<String> buildBlurBackgroundArgs(Context context, String filePath, String outputPath, RenderSettings renderSettings, long durationMs) {
        int xOffset = (renderSettings.getWidth().intValue() - renderSettings.getHeight().intValue()) / 2;
        int width = renderSettings.getWidth().intValue();

        List<String> args = new ArrayList<>();
        args.add("-y");
        args.add("-i");
        args.add(filePath);
        args.add("-filter_complex");
        // The input is scaled and cropped to fill 720 by 720 and box-blurred as the background, a
        // second copy is scaled to fit inside 720 by 720, and that copy is overlaid centered; the
        // escaped commas in min(h\,w) stop the filter parser from splitting the expression.
        args.add("[0:v]scale=720:720:force_original_aspect_ratio=increase,crop=720:720,boxblur=luma_radius=min(h\\,w)/10:luma_power=1:chroma_radius=min(cw\\,ch)/10:chroma_power=1[bg];[0:v]scale=720:720:force_original_aspect_ratio=decrease[ov];[bg][ov]overlay=(W-w)/2:(H-h)/2[out]");
        args.add("-map");
        // The trailing question mark maps the input's audio only when it has any, so silent input
        // does not fail.
        args.add("0:a?");
        args.add("-map");
        args.add("[out]");
        args.add("-t");
        // The duration is passed in seconds, for example 4500 ms gives 4.5.
        args.add("" + durationMs / 1000.0F);
        args.add("-qscale:v");
        args.add("3");
        args.add(outputPath);
        return args;
    }

    /**
     * Returns null when the file cannot be read, when there is no texts array, or when any entry
     * lacks a required key or has the wrong type; an empty texts array gives an empty list.
     */
    public ArrayList<PhotoItem> parseTextEntries(String jsonPath) {
        try {
            JSONObject jsonObject = readJsonFile(jsonPath);
            if (jsonObject == null) {
                return null;
            }

            ArrayList<PhotoItem> textItems = null;

            if (jsonObject.has("texts")) {
                JSONArray textsArray = jsonObject.getJSONArray("texts");
                textItems = new ArrayList<>();

                for (int i = 0; i < textsArray.length(); i++) {
                    JSONObject textObject = textsArray.getJSONObject(i);
                    PhotoItem photoItem = new PhotoItem();

                    // PhotoItem fields are reused for text settings: album holds type, path
                    // format, title label, mime type replace_key, selected is_time, bucket
                    // text_transform and separator separator; value goes into both thumbnail and
                    // extension, and applyTextPlaceholders later inserts the extension.
                    photoItem.setAlbum(textObject.getString("type"));
                    photoItem.setPath(textObject.getString("format"));
                    photoItem.setTitle(textObject.getString("label"));
                    photoItem.setThumbnail(textObject.getString("value"));
                    photoItem.setMimeType(textObject.getString("replace_key"));
                    photoItem.setExtension(textObject.getString("value"));
                    photoItem.setSelected(textObject.getBoolean("is_time"));
                    photoItem.setBucket(textObject.getString("text_transform"));
                    photoItem.setSeparator(textObject.getString("separator"));

                    // dropdown is optional and its tags are set only when present; options that
                    // cannot be read as strings are skipped.
                    if (textObject.has("dropdown")) {
                        JSONArray dropdownArray = textObject.getJSONArray("dropdown");
                        ArrayList<String> dropdownItems = new ArrayList<>();

                        for (int j = 0; j < dropdownArray.length(); j++) {
                            try {
                                dropdownItems.add(dropdownArray.getString(j));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        photoItem.setTags(dropdownItems);
                    }

                    textItems.add(photoItem);
                }
            }

            return textItems;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
