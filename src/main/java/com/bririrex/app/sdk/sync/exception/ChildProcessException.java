/*
 * Serializable holder for a failure reported from a child process: callers fill the three public
 * fields directly, and getTraces renders them as a header with the process name and message
 * followed by one "class.method(file:line)" line per stack frame.
 */
package com.bririrex.app.sdk.sync.exception;

import java.io.Serializable;

public class ChildProcessException implements Serializable {

    private static final long serialVersionUID = -2316753024527156546L;
    public String processName;
    public String message;
    public StackTraceElement[] stackElements;

    public String getTraces() {
        StringBuilder sb = new StringBuilder();
        sb.append("ChildProcessException ");
        sb.append("processName: ").append(processName).append("\n");
        sb.append("message: ").append(message);
        if (stackElements != null) {
            // Frames at indices 0 to 2 are skipped, so an array of three or fewer frames produces
            // only the header and message.
            for (int j = 3; j < stackElements.length; j++) {
                sb.append("\n");
                StackTraceElement stack = stackElements[j];
                sb.append(stack.getClassName()).append(".");
                sb.append(stack.getMethodName());
                sb.append("(").append(stack.getFileName()).append(":");
                sb.append(stack.getLineNumber()).append(")");
            }
        }
        return sb.toString();
    }
}
