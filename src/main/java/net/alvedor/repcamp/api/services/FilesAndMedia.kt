/*
 * Builds and maintains a per-user folder tree of documents and images under the app's files path,
 * and saves, moves and deletes files in it. Every path starts at getFilesDirectory().
 * getUserDocPath() appends the "company_user" preference, and the per-entity getters add a
 * category folder, the entity GUID and a "docs", "images" or "projects" subfolder, creating
 * missing directories on the way. The save*Image methods pick such a folder, narrow it with
 * pathInside() and pass the bytes to downloadImage(), which re-encodes them as JPEG after checking
 * that the target stays inside that folder. getMediaPath() maps a Media record onto the same tree
 * as a URI. Many methods catch exceptions and only print them, so their callers get no failure
 * signal.
 */
package net.alvedor.repcamp.api.services

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.util.Locale
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.db.repositories.MediaRepository
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Media

/**
 * Has no instance state; every member lives in the companion object and is called as
 * FilesAndMedia.x.
 */
class FilesAndMedia {

    companion object {

        /**
         * Folder for database files, used only by getDBPath and printDBPath.
         */
        val DIR_NAME: String = "PrivateDocuments"
        val DOC_DIR_NAME: String = "RCDOCS"

        /**
         * Folders under the user doc path; removeMedia deletes these two only when
         * includingOrdersAndWorkOrders is true.
         */
        val WORKORDER_DIR_NAME: String = "WorkOrders"
        val ORDER_DIR_NAME: String = "Orders"

        /**
         * Category folders, each appended to getUserDocPath() by its own getter;
         * removeMedia(false) deletes all of them except CONTACTS_DIR_NAME.
         */
        val LEAD_DIR_NAME: String = "Leads"
        val SUSPECTS_DIR_NAME: String = "Suspects"
        val OPPORTUNITY_DIR_NAME: String = "Opportunity"
        val CASES_DIR_NAME: String = "Cases"
        val PRODUCTS_DIR_NAME: String = "Products"
        val MANUFACTURERS_DIR_NAME: String = "Manufacturers" //marcas
        val ACCOUNTS_DIR_NAME: String = "Accounts"
        val TASKS_DIR_NAME: String = "Tasks"
        val CONTACTS_DIR_NAME: String = "Contacts"
        val GENERAL_MEDIA_DIR_NAME: String = "Media"

        /**
         * Used by getTMPPath, which creates only this last level with mkdir.
         */
        val TMP_DIR_NAME: String = "Tmp"

        val DEFAULT_WORKORDER_PDF_NAME: String = "WorkOrder.pdf"
        val DEFAULT_ORDER_PDF_NAME: String = "Order.pdf"
        val DEFAULT_REPORT_PDF_NAME: String = "Report.pdf"

        val appDelegate = AppDelegate()
        /**
         * Read for the "company_user" key, which names the user folder, and for
         * "last_company_guid_signed_in"; no getter caches the value, so replacing this var changes
         * every path on its next call.
         */
        var settings: SharedPreferences = AppDelegate.sharedPreferences

        /**
         * Root of every path built here; the result has no trailing slash, so callers append "/".
         */
        fun getFilesDirectory(): String {
            return AppDelegate.filesPath
        }

        /**
         * For dbName "abc" this gives "<files>/PrivateDocuments/abc.sql"; the directory is not
         * created here.
         */
        fun getDBPath(dbName: String): String {
            val dbDirName = getFilesDirectory() + "/" + DIR_NAME + "/"
            val dbPath = dbDirName + dbName + ".sql"

            return dbPath
        }

        /**
         * File.delete reports a missing file as false rather than throwing, and that result is
         * dropped, so removing an absent file does nothing.
         */
        fun removeFile(path: String) {
            try {

                File(path).delete()

            } catch (e: Exception) {
                System.out.print("RemoveFile failed")
            }
        }

        fun existsFile(media: Media): Boolean {

            return true
        }

        /**
         * Returns File.renameTo's own result, which reports failure as false rather than throwing;
         * false is also returned when an exception is caught.
         */
        fun renameFile(oldPath: String, newPath: String): Boolean {

            try {

                val oldFile = File(oldPath)

                val destFile = File(newPath)

                return oldFile.renameTo(destFile)

            } catch (e : FileNotFoundException) {

                System.out.print(e.message.toString())

            } catch (e : Exception) {

                System.out.print(e.message.toString())

            }

            return false
        }

        /**
         * Paths are joined without a separator, so fromPath and toPath must end in "/"; for
         * example "a/" + "x.pdf" reads "a/x.pdf". An existing destination file is truncated and
         * overwritten.
         */
        fun moveFile(filename: String, fromPath: String, toPath: String) {

            try {


                var myFile: File = File(toPath)

                if(!myFile.exists()){

                    myFile.mkdirs()
                }

                // Both streams are closed by use before the source is deleted, so the copy is
                // complete on disk first.
                FileInputStream(fromPath + filename).use { inStream ->
                    FileOutputStream(toPath + filename).use { outStream ->
                        val buffer = ByteArray(1024)
                        // read returns -1 at end of stream; each pass writes only the bytes
                        // actually read, so a short last chunk is not padded.
                        var read = inStream.read(buffer)
                        while (read != -1) {
                            outStream.write(buffer, 0, read)
                            read = inStream.read(buffer)
                        }
                        outStream.flush();
                    }
                }

                // Reached only when the copy loop finished without throwing; if it throws, the
                // source file is kept.
                File(fromPath + filename).delete()

            } catch (e : FileNotFoundException) {

                System.out.print(e.message.toString())

            } catch (e : Exception) {

                System.out.print(e.message.toString())

            }

        }

        /**
         * Deletes "<files>/<companyUserGUID>" and everything in it; deleteRecursively reports
         * partial failure as false, not an exception, and that result is ignored.
         */
        fun removeUserFolder(companyUserGUID: String) {
            try {

                File(getFilesDirectory() + "/" + companyUserGUID).deleteRecursively()

            } catch (e: Exception) {
                System.out.print("RemoveFile failed")

            }
        }

        /**
         * If "last_company_guid_signed_in" is not set, Kotlin string concatenation turns the null
         * into the text "null", so the name prints as "null.sql".
         */
        fun printDBPath() {
            val dbDirName = getFilesDirectory() + "/" + DIR_NAME
            val dbPath = settings.getString("last_company_guid_signed_in", null) + ".sql"

            System.out.print("***************************************** DATABASE (Simulator Only) *****************************************")
            System.out.print(dbDirName)
            System.out.print(dbPath)
            System.out.print("***************************************** DATABASE (Simulator Only) *****************************************")
        }

        /**
         * Ensures the generic doc folder and the user folder exist. When the generic folder is
         * missing both are created; otherwise only the user folder is checked. Failures are logged
         * or printed, never thrown.
         */
        fun createUserDocsDir() {
            val docPath = getGenericDocPath()
            val docFolder = File(docPath)

            if (!docFolder.exists()) {
                val genericDocDirectory = File(getGenericDocPath())
                // have the object build the directory structure, if needed.
                try {
                    if (!genericDocDirectory.exists()) {
                        val created: Boolean = genericDocDirectory.mkdirs()
                        if (!created) {
                            Log.e("FileSaver", "Error creating directory $genericDocDirectory")
                        }
                    }
                } catch (exception: Exception) {
                    System.out.print(exception.message)
                }

                // Runs even if creating the generic folder failed; mkdirs would create the missing
                // parents itself.
                val userDocDirectory = File(getUserDocPath())
                // have the object build the directory structure, if needed.
                try {
                    if (!userDocDirectory.exists()) {
                        val created: Boolean = userDocDirectory.mkdirs()
                        if (!created) {
                            Log.e("FileSaver", "Error creating user directory $userDocDirectory")
                        }
                    }
                } catch (exception: Exception) {
                    System.out.print(exception.message)
                }
            } else {

                val userDocPath = getUserDocPath()
                val userDocFolder = File(userDocPath)

                if (!userDocFolder.exists()) {

                    val userDocDirectory = File(getUserDocPath())
                    // have the object build the directory structure, if needed.
                    try {
                        if (!userDocDirectory.exists()) {
                            val created: Boolean = userDocDirectory.mkdirs()
                            if (!created) {
                                Log.e("FileSaver", "Error creating user directory $userDocDirectory")
                            }
                        }
                    } catch (exception: Exception) {
                        System.out.print(exception.message)
                    }
                }

            }

        }

        /**
         * Returns the files directory as is, so "generic" documents sit directly in it with no
         * subfolder.
         */
        fun getGenericDocPath(): String {
            var docPath = getFilesDirectory()
            return docPath
        }

        /**
         * With "company_user" = "u1" this gives "<files>/u1"; an unset key gives "<files>/null".
         * It has no trailing slash, and the folder is not created here.
         */
        fun getUserDocPath(): String {
            var docPath = getGenericDocPath() + "/" + settings.getString("company_user", null)
            return docPath
        }

        /**
         * "root" and "company" are keywords for the files directory and the user folder; any other
         * value is used as a literal directory. When the named file exists, its twin with the
         * other spelling (.jpg/.jpeg) is removed along with the file itself. When it does not exist, the
         * name is removed as given. The part after the first dot is taken as the extension, so an
         * existing name without a dot throws IndexOutOfBoundsException, which is not caught here.
         */
        fun removeImage(fileName: String, path: String) {
            var finalPath = path

            // With fileName "photo.jpg" and path "company", an existing file leads to removing
            // "<user>/photo.jpeg", then "<user>/photo.jpg".
            if (path == "root") finalPath = getGenericDocPath() else if (path == "company") finalPath = getUserDocPath()

            if (File(finalPath, fileName).exists()) {
                // split cuts at every dot, so for "a.b.jpg" index 1 is "b", no twin matches, and
                // only the given name is removed.
                if (fileName.split(".")[1] == "jpg") {
                    removeFile(finalPath + "/" + fileName.split(".")[0] + ".jpeg")
                } else if (fileName.split(".")[1] == "jpeg") {
                    removeFile(finalPath + "/" + fileName.split(".")[0] + ".jpg")
                }
                removeFile(finalPath + "/" + fileName)
            } else {
                removeFile(finalPath + "/" + fileName)
            }
        }

        /**
         * Resolves the file through getMediaPath; an unmatched entity yields null, and the !! then
         * throws a NullPointerException that is caught and printed.
         */
        fun removeMedia(media: Media) {

            try {

                val path = getMediaPath(media)

                // URI.path returns the decoded path, so the %20 escapes become spaces again and
                // the name on disk is matched.
                File(path!!.path).delete()

            } catch (e: Exception) {
                System.out.print(e.message)

            }

        }

        //Obtenir Uri de qualsevol tipus de document

        fun getMediaPath(media: Media): URI? {
            // Builds a URI from the entity's folder getter plus the parent path, a name and the
            // extension. For example, with description "My doc", extension "pdf" and parentPath
            // "sub/", an account gives ".../Accounts/<guid>/docs/sub/My%20doc.pdf". The folder
            // getters create missing directories, so even a lookup leaves them on disk.
            var path: URI? = null

            // The parent path comes from MediaRepository; only spaces are escaped, and any other
            // character that URI(String) rejects makes the constructor throw URISyntaxException,
            // which is not caught here.
            var parentPath = MediaRepository.findParentsPath(media.mediaGUID).replace(" ", "%20")

            when (media.entity) {

                Entity.product -> {

                    // A complementary value of 0 maps to the per-media images folder itself, a
                    // directory path ending in "/", with no file name appended.
                    if(media.complementary == 0){

                        path = URI(FilesAndMedia.getProductImagesPath(media.entityGUID, media.mediaGUID))
                    }else{

                        path = URI(FilesAndMedia.getProductsDocsPath(media.entityGUID) + parentPath + media.description.replace(" ", "%20") + "." + media.extension)
                    }
                }

                Entity.company -> {

                    // Spaces are escaped as %20 (here and in the branches below), because
                    // URI(String) rejects a raw space.
                    path = URI(FilesAndMedia.getGeneralMediaPath() + parentPath + media.description.replace(" ", "%20") + "." + media.extension)
                }

                // Accounts and prospects share the same Accounts folder.
                Entity.account, Entity.prospect -> {

                    path = URI(FilesAndMedia.getAccountDocsPath(media.entityGUID) + parentPath + media.description.replace(" ", "%20") + "." + media.extension)
                }

                Entity.lead -> {

                    path = URI(FilesAndMedia.getLeadsDocsPath(media.entityGUID) + parentPath + media.description.replace(" ", "%20") + "." + media.extension)

                }

                Entity.suspect -> {

                    path = URI(FilesAndMedia.getSuspectsDocspath(media.entityGUID) + parentPath + media.description.replace(" ", "%20") + "." + media.extension)

                }

                Entity.opportunity -> {

                    path = URI(FilesAndMedia.getOpportunitiesDocsPath(media.entityGUID) + parentPath + media.description.replace(" ", "%20") + "." + media.extension)

                }

                Entity.caseEntity -> {

                    path = URI(FilesAndMedia.getCasesDocsPath(media.entityGUID) + parentPath + media.description.replace(" ", "%20") + "." + media.extension)
                }

                // Case projects use media.code as the file name, not description, and the
                // "projects" subfolder instead of "docs".
                Entity.caseProject -> {

                    path = URI(FilesAndMedia.getCaseProjectPath(media.entityGUID) + parentPath + media.code.replace(" ", "%20") + "." + media.extension)
                }

                Entity.contact -> {

                    path = URI(FilesAndMedia.getContactDocsPath(media.entityGUID) + parentPath + media.description.replace(" ", "%20") + "." + media.extension)
                }

                Entity.task -> {

                    path = URI(FilesAndMedia.getTaskDocsPath(media.entityGUID) + parentPath + media.description.replace(" ", "%20") + "." + media.extension)
                }

                else -> {}
            }

            return path
        }

        /**
         * Goes through downloadImage, so the data is stored only if it decodes as a bitmap, and
         * always as JPEG. The Boolean result is discarded and exceptions are swallowed.
         */
        fun saveWorkorderFile(id: String, data: ByteArray, filename: String) {
            try {

                var path = FilesAndMedia.getWorkOrdersBulletinPath(id)
                downloadImage(data, filename, path)

            } catch (e: Exception) {
            }
        }

        /**
         * Writes into Orders/<id>/, which getOrdersPath(id) creates if needed.
         */
        fun saveOrderFile(id: String, data: ByteArray, filename: String) {
            try {
                var path = FilesAndMedia.getOrdersPath(id)

                downloadImage(data, filename, path)

            } catch (e: Exception) {

            }
        }

        /**
         * Writes directly into the Orders folder; getOrdersPath() does not create it, but
         * downloadImage does.
         */
        fun saveOrderFile(data: ByteArray, filename: String) {

            try {
                var path = FilesAndMedia.getOrdersPath()
                downloadImage(data, filename, path)

            } catch (e: Exception) {
            }
        }

        /**
         * Stored under Orders/docs/<orderHeaderGUID>/ as "<code>.<ext>"; order images take no
         * parent folder.
         */
        fun saveOrderImage(data: ByteArray, orderHeaderGUID: String, code: String, ext: String) {

            try {

                var path = FilesAndMedia.getOrderDocPath(orderHeaderGUID)
                downloadImage(data, code + "." + ext, path)

            } catch (e: Exception) {

            }
        }

        /**
         * parentDesc is appended straight after the docs path, which already ends in "/", so a
         * subfolder is given as "sub/". pathInside throws an IOException if it leaves the docs
         * folder, and that exception is caught here. The other save*Image methods below follow the
         * same steps with their own folder.
         */
        fun saveLeadImage(data: ByteArray, leadGUID: String, code: String, ext: String, parentDesc: String) {

            try{

                var path = FilesAndMedia.getLeadsDocsPath(leadGUID)
                downloadImage(data, code + "." + ext, pathInside(path, parentDesc))

            } catch (e: Exception) {

            }
        }

        fun saveSuspectImage(data: ByteArray, suspectGUID: String, code: String, ext: String, parentDesc: String) {

            try {

                var path = FilesAndMedia.getSuspectsDocspath(suspectGUID)
                downloadImage(data, code + "." + ext, pathInside(path, parentDesc))

            } catch (e: Exception) {

            }
        }

        fun saveOpportunityImage(data: ByteArray, oppGUID: String, code: String, ext: String, parentDesc: String) {

            try {

                var path = FilesAndMedia.getOpportunitiesDocsPath(oppGUID)
                downloadImage(data, code + "." + ext, pathInside(path, parentDesc))

            } catch (e: Exception) {
            }

        }

        fun saveCaseImage(data: ByteArray, caseGUID: String, code: String, ext: String, parentDesc: String) {
            try {
                var path = FilesAndMedia.getCasesDocsPath(caseGUID)
                downloadImage(data, code + "." + ext, pathInside(path, parentDesc))

            }catch (e: Exception) {

            }
        }

        fun saveTaskImage(data: ByteArray, taskGUID: String, code: String, ext: String, parentDesc: String) {
            try {
                var path = FilesAndMedia.getTaskDocsPath(taskGUID)
                downloadImage(data, code + "." + ext, pathInside(path, parentDesc))

            }catch (e: Exception) {

            }
        }

        fun saveAccountImage(data: ByteArray, accGUID: String, code: String, ext: String, parentDesc: String) {
            try {
                var path = FilesAndMedia.getAccountDocsPath(accGUID)
                downloadImage(data, code + "." + ext, pathInside(path, parentDesc))

            }catch (e: Exception) {

            }
        }

        /**
         * Uses getProductDocsPath, the docs folder, not the per-media images folder that
         * getMediaPath uses for complementary == 0.
         */
        fun saveProductImage(data: ByteArray, accGUID: String, code: String, ext: String, parentDesc: String) {
            try {
                var path = FilesAndMedia.getProductDocsPath(accGUID)
                downloadImage(data, code + "." + ext, pathInside(path, parentDesc))

            }catch (e: Exception) {

            }
        }

        fun saveContactImage(data: ByteArray, contactGUID: String, code: String, ext: String, parentDesc: String) {
            try {
                var path = FilesAndMedia.getContactDocsPath(contactGUID)
                downloadImage(data, code + "." + ext, pathInside(path, parentDesc))

            }catch (e: Exception) {

            }
        }

        /**
         * contractGUID is not used; company media all go into the shared Media folder.
         */
        fun saveCompanyImage(data: ByteArray, contractGUID: String, code: String, ext: String, parentDesc: String) {
            try {
                var path = FilesAndMedia.getGeneralMediaPath()
                downloadImage(data, code + "." + ext, pathInside(path, parentDesc))

            }catch (e: Exception) {

            }
        }

        /**
         * Dispatches to the per-entity saver. Prospects go to the account saver, orders ignore
         * parentDesc, and any other entity (caseProject included) only prints a message and saves
         * nothing.
         */
        fun saveImageFor(entity: Entity, data: ByteArray, GUID: String, code: String, ext: String, parentDesc: String) {

            when (entity) {

                Entity.product -> saveProductImage(data, GUID, code, ext, parentDesc)

                Entity.company -> saveCompanyImage(data, GUID, code, ext, parentDesc)

                Entity.account -> saveAccountImage(data, GUID, code, ext, parentDesc)

                Entity.prospect -> saveAccountImage(data, GUID, code, ext, parentDesc)

                Entity.lead -> saveLeadImage(data, GUID, code, ext, parentDesc)

                Entity.suspect -> saveSuspectImage(data, GUID, code, ext, parentDesc)

                Entity.opportunity -> saveOpportunityImage(data, GUID, code, ext, parentDesc)

                Entity.caseEntity -> saveCaseImage(data, GUID, code, ext, parentDesc)

                Entity.contact -> saveContactImage(data, GUID, code, ext, parentDesc)

                Entity.task -> saveTaskImage(data, GUID, code, ext, parentDesc)

                Entity.order -> saveOrderImage(data, GUID, code, ext)

                else -> {

                    System.out.print("Falta implemenar l'entitat -> ${entity.stringValue}")
                }

            }

        }

        // Decodes the bytes as a bitmap and stores it as JPEG in the given directory
        private fun downloadImage(data: ByteArray, filename: String, pathToSaveFileLocally: String): Boolean{

            try {

                Log.d("DownloadImage", "Reading and writing file")

                // Decoding happens first. Bytes that are not an image give null, and the method
                // returns false below, after the directory has already been created.
                val bm = BitmapFactory.decodeByteArray(data, 0, data.size)
                val dir = File(pathToSaveFileLocally)

                if (!dir.exists()) {
                    dir.mkdirs()
                }

                val file = File(dir, filename)
                // The check uses canonical paths, so a filename such as "../x.jpg" that resolves
                // outside dir is rejected before anything is written.
                if (!isWithin(dir, file)) {
                    throw IOException("Invalid file name: $filename")
                }
                var fos: FileOutputStream? = null
                try {
                    // Returning before the stream is opened means a failed decode leaves no empty
                    // file behind.
                    if (bm == null) return false
                    fos = FileOutputStream(file)
                    // Always JPEG at quality 100, whatever extension the filename carries, so
                    // "logo.png" ends up holding JPEG data.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.close()
                    return true

                } catch (e: IOException) {
                    Log.d("DownloadImage", e.toString())
                    return false
                }

            } catch (e: IOException) {
                // Only IOException is caught here; other exceptions reach the save* callers, which
                // catch Exception.
                Log.d("DownloadImage", e.toString())
                return false
            }

        }

        /**
         * canonicalFile resolves "..", "." and symlinks before the prefix test. Appending the
         * separator keeps "/a/docs2" from matching base "/a/docs".
         */
        private fun isWithin(base: File, target: File): Boolean {
            val baseDir = base.canonicalFile
            val resolved = target.canonicalFile
            return resolved == baseDir || resolved.path.startsWith(baseDir.path + File.separator)
        }

        /**
         * The path getters return base with a trailing "/", so base + child names a path below
         * base; for example child "../../x/" resolves above base and is rejected. The string is
         * returned unresolved.
         */
        private fun pathInside(base: String, child: String): String {
            if (!isWithin(File(base), File(base + child))) {
                throw IOException("Invalid path: $child")
            }
            return base + child
        }

        /**
         * Unlike most getters, this one and getOrdersPath() do not create their folder.
         */
        fun getWorkOrdersPath(): String {

            return FilesAndMedia.getUserDocPath() + "/" + WORKORDER_DIR_NAME + "/"
        }

        fun getOrdersPath(): String {

            return FilesAndMedia.getUserDocPath() + "/" + ORDER_DIR_NAME + "/"
        }

        /**
         * Creates Orders/docs/<orderHeaderGUID> with all parents and returns its absolute path
         * plus "/".
         */
        fun getOrderDocPath(orderHeaderGUID: String): String {

            val dir = File(FilesAndMedia.getUserDocPath() + "/" + ORDER_DIR_NAME + "/docs/" +orderHeaderGUID)

            if(!dir.exists()) dir.mkdirs()

            return dir.absolutePath + "/"
        }

        /**
         * Returns the joined string as built, not an absolute path, after creating the folder.
         */
        fun getWorkOrdersBulletinPath(bulletinID: String): String {

            var workOrdersPath = getWorkOrdersPath() + bulletinID + "/"

            var dir = File (workOrdersPath)

            if(!dir.exists()) dir.mkdirs()

            return workOrdersPath
        }

        fun getOrdersPath(orderId: String): String {

            var ordersPath = getOrdersPath() + orderId + "/"
            var dir = File(ordersPath)

            if(!dir.exists()) dir.mkdirs()

            return ordersPath
        }

        /**
         * mkdir creates only the last level, so Tmp appears only when the user folder already
         * exists, for example after createUserDocsDir.
         */
        fun getTMPPath(): String {

            val dir = File(FilesAndMedia.getUserDocPath() + "/" + FilesAndMedia.TMP_DIR_NAME + "/")

            if (!dir.exists())  dir.mkdir()
            return dir.absolutePath + "/"
        }

        /**
         * Each category getter creates its folder and returns the absolute path plus "/", so
         * entity getters can append a GUID directly.
         */
        fun getProductsPath(): String {

            val directory = File(FilesAndMedia.getUserDocPath() + "/" + PRODUCTS_DIR_NAME + "/")

            if(!directory.exists()) directory.mkdirs()

            return directory.absolutePath + "/"
        }

        /**
         * Each media GUID gets its own folder under <product>/images/.
         */
        fun getProductImagesPath(productGUID: String, mediaGUID: String): String {

            val dir = File(getProductsPath() + productGUID + "/images/" + mediaGUID + "/")

            if(!dir.exists()) dir.mkdirs()

            return dir.absolutePath + "/"
        }

        fun getProductDocsPath(productGUID: String): String {

            val dir = File(getProductsPath() + productGUID + "/docs/")

            if(!dir.exists()) dir.mkdirs()

            return dir.absolutePath + "/"
        }

        fun getBrandPath(): String {

            val directory = File(FilesAndMedia.getUserDocPath() + "/" + MANUFACTURERS_DIR_NAME + "/")

            if(!directory.exists()) directory.mkdirs()

            return directory.absolutePath + "/"
        }

        /**
         * Resolves to the same folder as getProductDocsPath; getMediaPath calls this one, and
         * saveProductImage calls the other.
         */
        fun getProductsDocsPath(productGUID: String): String {

            val dir = File(getProductsPath() + productGUID + "/docs/")

            if(!dir.exists()) dir.mkdirs()

            return dir.absolutePath + "/"
        }

        fun getTasksPath(): String {

            val directory = File(FilesAndMedia.getUserDocPath() + "/" + TASKS_DIR_NAME + "/")

            if(!directory.exists()) directory.mkdirs()

            return directory.absolutePath + "/"
        }

        fun getTaskDocsPath(taskGUID: String): String {

            val dir = File(getTasksPath() + taskGUID + "/docs/")

            if(!dir.exists()) dir.mkdirs()

            return dir.absolutePath + "/"
        }

        fun getAccountsPath(): String {

            val directory = File(FilesAndMedia.getUserDocPath() + "/" + ACCOUNTS_DIR_NAME + "/")

            if(!directory.exists()) directory.mkdirs()

            return directory.absolutePath + "/"
        }

        fun getAccountDocsPath(accountGUID: String): String {

            val dir = File(getAccountsPath() + accountGUID + "/docs/")

            if(!dir.exists()) dir.mkdirs()

            return dir.absolutePath + "/"

        }

        fun getContactsPath(): String {

            val directory = File(FilesAndMedia.getUserDocPath() + "/" + CONTACTS_DIR_NAME + "/")

            if(!directory.exists()) directory.mkdirs()

            return directory.absolutePath + "/"
        }

        fun getContactDocsPath(contactGUID: String): String {

            val dir = File(getContactsPath() + contactGUID + "/docs/")

            if(!dir.exists()) dir.mkdirs()

            return dir.absolutePath + "/"

        }

        fun getLeadsPath(): String {

            val directory = File(FilesAndMedia.getUserDocPath() + "/" + LEAD_DIR_NAME + "/")

            if(!directory.exists()) directory.mkdirs()

            return directory.absolutePath + "/"
        }

        fun getLeadsDocsPath(leadGUID: String): String {

            val dir = File(getLeadsPath() + leadGUID + "/docs/")

            if(!dir.exists()) dir.mkdirs()

            return dir.absolutePath + "/"

        }

        fun getSuspectsPath(): String {

            val directory = File(FilesAndMedia.getUserDocPath() + "/" + SUSPECTS_DIR_NAME + "/")

            if(!directory.exists()){
                directory.mkdirs()
            }

            return directory.absolutePath + "/"
        }

        fun getSuspectsDocspath(suspectGUID: String): String {

            val dir = File(getSuspectsPath() + suspectGUID + "/docs/")

            if(!dir.exists()) dir.mkdirs()

            return dir.absolutePath + "/"

        }

        fun getOpportunitiesPath(): String {

            val directory = File(FilesAndMedia.getUserDocPath() + "/" + OPPORTUNITY_DIR_NAME + "/")

            if(!directory.exists()){
                directory.mkdirs()
            }

            return directory.absolutePath + "/"
        }

        fun getOpportunitiesDocsPath(opportunityGUID: String): String {

            val dir = File(getOpportunitiesPath() + opportunityGUID + "/docs/")

            if(!dir.exists()) dir.mkdirs()

            return dir.absolutePath + "/"

        }

        fun getCasesPath(): String {

            val directory = File(FilesAndMedia.getUserDocPath() + "/" + CASES_DIR_NAME + "/")

            if(!directory.exists()){
                directory.mkdirs()
            }

            return directory.absolutePath + "/"

        }

        fun getCasesDocsPath(caseGUID: String): String {

            val dir = File(getCasesPath() + caseGUID + "/docs/")

            if(!dir.exists()) dir.mkdirs()

            return dir.absolutePath + "/"

        }

        /**
         * Sibling of the case's docs folder; getMediaPath uses it for caseProject media.
         */
        fun getCaseProjectPath(caseGUID: String): String {

            val dir = File(getCasesPath() + caseGUID + "/projects/")

            if(!dir.exists()) dir.mkdirs()

            return dir.absolutePath + "/"
        }

        fun getGeneralMediaPath(): String {

            val directory = File(FilesAndMedia.getUserDocPath() + "/" + GENERAL_MEDIA_DIR_NAME + "/")

            if(!directory.exists()) directory.mkdirs()

            return directory.absolutePath + "/"
        }

        /**
         * Returns null rather than a File when the name does not exist in the user folder.
         */
        fun getFromCompanyUserDocPath(name: String): File? {

            val file = File(FilesAndMedia.getUserDocPath(), name)

            return if(file.exists()) file else null
        }

        /**
         * Written directly in the user folder under the given name; downloadImage rejects a name
         * that resolves outside that folder.
         */
        fun saveDefaultSignature(data: ByteArray, name: String) {
            try {

                var path = FilesAndMedia.getUserDocPath()
                downloadImage(data, name , path)

            }catch (e: Exception) {
            }
        }

        fun saveToCompanyUserDocPath(file: File, name: String) {

            save(file, getUserDocPath(),name)

        }

        /**
         * Deletes a file, or a whole folder with its contents. A missing name is only printed, and
         * a partial delete is not reported.
         */
        fun removeFromCompanyUserDocPath(name: String) {

            try {

                val file = File(getUserDocPath() + "/" + name)

                if (file.exists())
                    file.deleteRecursively()

                else
                    System.out.print("File not found")

            } catch (exception: Exception) {

                System.out.print(exception.message)
            }

        }

        /**
         * Tmp and Contacts are not in this list and are kept, as are Orders and WorkOrders unless
         * the flag is true.
         */
        fun removeMedia(includingOrdersAndWorkOrders: Boolean = false){

            removeFromCompanyUserDocPath(LEAD_DIR_NAME)
            removeFromCompanyUserDocPath(SUSPECTS_DIR_NAME)
            removeFromCompanyUserDocPath(OPPORTUNITY_DIR_NAME)
            removeFromCompanyUserDocPath(CASES_DIR_NAME)
            removeFromCompanyUserDocPath(TASKS_DIR_NAME)
            removeFromCompanyUserDocPath(ACCOUNTS_DIR_NAME)
            removeFromCompanyUserDocPath(MANUFACTURERS_DIR_NAME)
            removeFromCompanyUserDocPath(PRODUCTS_DIR_NAME)
            removeFromCompanyUserDocPath(GENERAL_MEDIA_DIR_NAME)

            if(includingOrdersAndWorkOrders) {
                removeFromCompanyUserDocPath(ORDER_DIR_NAME)
                removeFromCompanyUserDocPath(WORKORDER_DIR_NAME)
            }
        }

        fun save(file: File, path: String, name: String) {

            File(file, path + "/" +name)

        }

        /**
         * Case-insensitive with the default locale: "JPG" and "Png" are images, but "gif" is not,
         * and neither is ".jpg" with a leading dot.
         */
        fun isImage(ext: String): Boolean {

            var valid = false

            when(ext.lowercase(Locale.getDefault())){
                "jpg" -> valid = true
                "png" -> valid = true
                "jpeg" -> valid = true
            }

            return valid
        }

        /**
         * Only ensures that the generic and user folders exist, through createUserDocsDir.
         */
        fun maintenanceMoveDocsFolder(){

            createUserDocsDir()

        }

        /**
         * With folder given, only that subfolder moves, for example oldPath/Media to
         * newPath/Media. The source is deleted only after copyRecursively returns true, and
         * existing targets are overwritten.
         */
        fun moveFolderConent(oldPath: String, newPath: String, folder: String = "") {

            val from = if (folder.isEmpty()) File(oldPath) else File(oldPath, folder)
            val to = if (folder.isEmpty()) File(newPath) else File(newPath, folder)
            if (from.copyRecursively(to, overwrite = true)) from.deleteRecursively()

        }


        fun cropToBounds(filename: String, fileExt: String, fileOrigin: String, fileDestination: String):Unit {

        }
    }
}
