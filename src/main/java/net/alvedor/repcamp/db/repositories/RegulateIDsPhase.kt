/*
 * Names three phases: clean, insert and delete.
 */
package net.alvedor.repcamp.db.repositories

enum class RegulateIDsPhase {
	clean,
	insert,
	delete
}
