/*
 * Maps numeric priority levels, stepping by 25 from 0 to 100, to localized labels and drawable
 * icons. getValue turns a stored number back into a level, and getString picks a label set based
 * on the task type.
 */
package net.alvedor.repcamp.domain.company

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R

enum class CustServicePriority(val value: Int)
{
    trivial(0),
    minor(25),
    major(50),
    critical(75),
    blocker(100);

    /**
     * With a type other than task, only trivial, major and blocker get labels (Trivial, Normal,
     * High), and minor and critical yield an empty string; with null or task, every level gets its
     * own label.
     */
    fun getString(type: TaskType? = null): String
    {
        return if (null != type && type != TaskType.task)
        {
            when (this)
            {
                trivial -> AppDelegate.res.getString(R.string.Trivial)
                minor  -> ""
                major           -> AppDelegate.res.getString(R.string.Normal)
                critical        -> ""
                blocker         -> AppDelegate.res.getString(R.string.High)
            }
        }
        else
        {
            when (this)
            {
                trivial         -> AppDelegate.res.getString(R.string.Trivial)
                minor           -> AppDelegate.res.getString(R.string.Minor)
                major           -> AppDelegate.res.getString(R.string.Major)
                critical        -> AppDelegate.res.getString(R.string.Critical)
                blocker         -> AppDelegate.res.getString(R.string.Blocker)
            }
        }
    }

    fun getIcon(): Int
    {
        return when(this)
        {
            trivial -> R.drawable.priority_trivial
            minor   -> R.drawable.priority_minor
            major   -> R.drawable.priority_major
            critical    -> R.drawable.priority_critical
            blocker     -> R.drawable.priority_blocker
        }
    }

    companion object
    {
        // Scans the values in declaration order for an exact match; any number not in the table,
        // such as 30, falls back to minor rather than failing.
        fun getValue(value: Int): CustServicePriority
        {
            for (type in CustServicePriority.values())
            {
                if (type.value == value)
                {
                    return type
                }
            }
            return minor
        }
    }
}
