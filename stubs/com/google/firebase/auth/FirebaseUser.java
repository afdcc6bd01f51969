// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served): the signed-in user.
package com.google.firebase.auth;

public final class FirebaseUser {
    FirebaseUser() {
    }
}
