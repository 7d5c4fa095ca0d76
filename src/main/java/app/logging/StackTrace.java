/*
 * Turns a throwable's stack into JSON holding a 'frames' array, with one object per stack element.
 * Frames are pushed onto a deque, which reverses the order of getStackTrace: the deque's head is
 * the outermost caller and its tail the method that threw.
 */
package app.logging;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONException;
import org.json.JSONObject;

public class StackTrace implements JsonSource {

    final Deque<StackFrame> frames;

    public StackTrace(@NonNull Throwable e) {
        this.frames = new ArrayDeque<>();

        StackTraceElement[] stackTraceElements = e.getStackTrace();
        for (int i = 0; i < stackTraceElements.length; i++) {
            // For example, the stack [a, b, c] with a as the throwing method gives the deque c, b,
            // a from the head.
            frames.push(new StackFrame(stackTraceElements[i]));
        }
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("frames", JsonUtils.toJsonArray(frames));
        return json;
    }

    /**
     * One stack element flattened into names, a file, a line number and an in-app flag.
     */
    static class StackFrame implements JsonSource {
        private final String functionName;

        private final String moduleName;

        private final String absolutePath;

        private final String fileName;

        private final int lineNumber;

        private final boolean inApp;

        public StackFrame(@NonNull StackTraceElement element) {
            this.functionName = element.getMethodName();
            this.moduleName = element.getClassName();
            // Both path fields take the bare file name, which StackTraceElement reports as null
            // when it is unknown.
            this.absolutePath = element.getFileName();
            this.fileName = this.absolutePath;
            // StackTraceElement gives a negative number when the line is unknown.
            this.lineNumber = element.getLineNumber();
            // A frame counts as in-app unless JsonUtils.isNotOwnProcess flags its class name.
            this.inApp = !JsonUtils.isNotOwnProcess(moduleName);
        }

        @Override
        @NonNull
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            // org.json drops a key whose value is null, so a frame with no file name has no
            // 'filename' or 'abs_path' key.
            json.put("function", functionName)
                    .put("module", moduleName)
                    .put("filename", fileName)
                    .put("abs_path", absolutePath)
                    .put("lineno", lineNumber)
                    .put("in_app", inApp);

            return json;
        }
    }
}
