package dev.ua._klaidi4_.stellarchat;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * One server for all tests of a class: the class starts it in @BeforeAll; each test begins with
 * empty message lists.
 */
abstract class SharedServer {
    static Harness h;

    @AfterAll
    static void stopServer() {
        h.close();
    }

    @BeforeEach
    void clearLines() {
        h.clear();
    }
}
