// Replacement for Fast Android Networking's Priority, written for this project. OkHttp's
// dispatcher has no priorities, so the value is accepted and not used.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM, HIGH, IMMEDIATE
}
