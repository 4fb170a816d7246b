/*
 * Stand-in for libLameMp3: MyApplication loads it with System.loadLibrary("LameMp3") and calls no
 * native method, so an empty shared library is enough. pom.xml builds it into target/native with
 * gcc, and the tests find it through java.library.path.
 */
