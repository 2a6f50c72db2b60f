/*
 * Manages local media records and their files. It runs a download queue for media not yet on the
 * device, saves new images and folders locally and pushes them to the server, and builds paths or
 * URIs to stored files. syncImages loads the pending list into mediaListing.
 * processDownloadMediaQueue then walks that list by index, and each download callback starts the
 * next item, while totalSize and pendingSize feed progress events posted on EventBus. The save
 * path chains saveMediaLocal or addFolder, then find, pushMedia and uploadMediaToServer, and each
 * step reports through a callback. Records are read and written through MediaRepository.
 */
package net.alvedor.repcamp.api.services

import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.net.URI
import java.util.ArrayList
import java.util.Date
import java.util.UUID
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.db.repositories.MediaRepository
import net.alvedor.repcamp.db.repositories.ProductRepository
import net.alvedor.repcamp.db.repositories.SortByMediaType
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.LocalFlagMedia
import net.alvedor.repcamp.domain.company.Media
import net.alvedor.repcamp.domain.company.MediaLevel
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.Project
import net.alvedor.repcamp.domain.company.RelatedEntity
import net.alvedor.repcamp.utils.BitmapUtils
import org.greenrobot.eventbus.EventBus

class MediaController {
    /**
     * Download queue, replaced on each syncImages call; processDownloadMediaQueue reads it by
     * index, so replacing it during a run changes which items the later indexes point to.
     */
    var mediaListing: ArrayList<Media> = ArrayList()
    /**
     * Set true when syncImages starts and false only when processDownloadMediaQueue reaches the
     * end of the list; with an empty list this happens at once.
     */
    var inAction = false
    /**
     * Size reported by MediaRepository when a sync starts; pendingSize counts down from it by each
     * item's size, clamped at zero, e.g. total 10.0 with items of 4.0 and 7.0 gives 6.0, then -1.0
     * clamped to 0.0.
     */
    protected var totalSize = 0.0
    protected var pendingSize = 0.0

    fun isInAction(): Boolean = inAction

    val imagesDownloadSize: Double
        get() = MediaRepository.getImagesDownloadSize()

    val numberOfImagesToDownload: Int
        get() = MediaRepository.getNumberOfImagesToDownload()

    /**
     * Order matters here: purge removed files, rebuild the queue, take sizes, post the starting
     * progress, then start at index 0.
     */
    fun syncImages() {
        val preferences = AppDelegate.sharedPreferences
        this.inAction = true
        // Media already flagged removed get their files deleted and keep the removed flag; the
        // callback result is ignored.
        this.removeMedia(MediaRepository.get(arrayOf(Clause("AND", "media.flag = " + LocalFlagMedia.removed.flag)), ""), true) {}
        mediaListing = ArrayList()
        Log.e("MediaController", "Synchronization (Media) - Image file download start")
        // By default only not-downloaded items with complementary 0 are queued; the sync_all_media
        // preference drops the complementary clause so every not-downloaded item is queued.
        var whereClause = arrayOf(Clause("AND", "media.flag = " + LocalFlagMedia.notDownloaded.flag), Clause("AND", "media.complementary=0"))
        if (preferences.getBoolean("sync_all_media", false)) {
            whereClause = arrayOf(Clause("AND", "media.flag = " + LocalFlagMedia.notDownloaded.flag))
        }
        // Newest modified first, so downloads proceed in that order.
        mediaListing = MediaRepository.get(whereClause, "media.dateModified DESC")
        // The total comes from a MediaRepository query, not from summing the sizes in
        // mediaListing.
        totalSize = imagesDownloadSize
        pendingSize = totalSize
        EventBus.getDefault().post(mediaControllerhaspendingDownloadSize(totalSize, pendingSize))
        Log.e("MediaController", "Synchronization (Media) - Image file size pending: $pendingSize from a total of $totalSize -> (${mediaListing.size}) Items")
        processDownloadMediaQueue(0)
    }

    /**
     * Always stores a non-folder record, passing false and "local" as fixed arguments.
     */
    fun addMedia(mediaGUID: String, entity: Entity, mediaEntityGUID: String, mediaExt: String, mediaRoute: String, mediaSortOrder: Int, flag: Int, mediaCode: String, mediaComplementary: Int, mediaDescription: String, mediaSize: Double, mediaParent: String) {
        MediaRepository.addMedia(mediaGUID, entity, mediaEntityGUID, mediaExt, mediaRoute, mediaSortOrder, false, "local", flag, mediaCode, mediaComplementary, mediaDescription, mediaSize, mediaParent)
    }

    /**
     * Folders are stored with extension "folder", an empty route, sort order 0, complementary 1
     * and size 0.0.
     */
    fun addFolder(mediaGUID: String, entity: Entity, mediaEntityGUID: String, flag: Int, mediaCode: String, mediaDescription: String, mediaParent: String) {
        MediaRepository.addMedia(mediaGUID, entity, mediaEntityGUID, "folder", "", 0, true, "local", flag, mediaCode, 1, mediaDescription, 0.0, mediaParent)
    }

    /**
     * Deletes each file, then re-flags it: permanently gives removed, otherwise notDownloaded so
     * the next syncImages queues it again. The callback always gets true after the loop, also for
     * an empty list.
     */
    fun removeMedia(mediaItems: ArrayList<Media>, permanently: Boolean, callback: (Boolean) -> Unit) {
        for (mediaItem: Media in mediaItems) {
            FilesAndMedia.removeMedia(mediaItem)
            if (permanently) {
                MediaRepository.flag(mediaItem.mediaGUID, LocalFlagMedia.removed.flag)
            } else {
                MediaRepository.flag(mediaItem.mediaGUID, LocalFlagMedia.notDownloaded.flag)
            }
        }
        callback(true)
    }

    /**
     * Handles one item and then calls itself with index + 1, either directly or from the download
     * callback, until the index equals the list size.
     */
    protected fun processDownloadMediaQueue(index: Int) {
        if (mediaListing.size === index) {
            inAction = false
            // The final progress event reports 0.0 pending whatever pendingSize holds, followed by
            // the finished event.
            EventBus.getDefault().post(mediaControllerhaspendingDownloadSize(totalSize, 0.0))
            EventBus.getDefault().post(mediaControllerdidFinishDownload(true))
            return
        }
        val media = mediaListing.get(index)
        // Cleared so that the branch below alone decides the name.
        media.fileName = ""
        // Picks the folder and the base file name per entity: product uses the product code,
        // manufacturer the entity GUID, caseProject the code, and every other entity the
        // description.
        val path = when (media.entity) {
            Entity.product -> {
                media!!.fileName = ProductRepository.getProductCodeByGUID(media.entityGUID)
                FilesAndMedia.getProductImagesPath(media.entityGUID, media.mediaGUID)
            }
            Entity.manufacturer -> {
                media!!.fileName = media.entityGUID
                FilesAndMedia.getBrandPath()
            }
            Entity.account -> {
                media!!.fileName = media.description
                FilesAndMedia.getAccountDocsPath(media.entityGUID)
            }
            Entity.lead -> {
                media!!.fileName = media.description
                FilesAndMedia.getLeadsDocsPath(media.entityGUID)
            }
            Entity.opportunity -> {
                media!!.fileName = media.description
                FilesAndMedia.getOpportunitiesDocsPath(media.entityGUID)
            }
            Entity.contact -> {
                media!!.fileName = media.description
                FilesAndMedia.getContactDocsPath(media.entityGUID)
            }
            Entity.suspect -> {
                media!!.fileName = media.description
                FilesAndMedia.getSuspectsDocspath(media.entityGUID)
            }
            Entity.caseEntity -> {
                media!!.fileName = media.description
                FilesAndMedia.getCasesDocsPath(media.entityGUID)
            }
            Entity.caseProject -> {
                media!!.fileName = media.code
                FilesAndMedia.getCaseProjectPath(media.entityGUID)
            }
            Entity.task -> {
                media!!.fileName = media.description
                FilesAndMedia.getTaskDocsPath(media.entityGUID)
            }
            else -> {
                media!!.fileName = media.description
                FilesAndMedia.getGeneralMediaPath()
            }
        }


        // Skips names that resolve outside the chosen folder: with path "/a/docs/" and fileName
        // "../x" with extension "pdf", the target is "/a/x.pdf", which is not under "/a/docs/". A
        // skipped item still counts down pendingSize, and the queue moves on.
        if (!isInsideFolder(path, "${media.fileName}.${media.extension}")) {
            Log.e("MediaController", "Synchronization (Media) - Image file name is not valid: " + media.mediaGUID)
            pendingSize = pendingSize - media.size
            pendingSize = if (pendingSize < 0) 0.0 else pendingSize
            EventBus.getDefault().post(mediaControllerhaspendingDownloadSize(totalSize, pendingSize))
            processDownloadMediaQueue(index + 1)
            return
        }

        HttpController.getFile(media, path) { status, code ->
            if (status) {
                // Only images of products, manufacturers and case projects are cropped, in place,
                // since source and destination are the same path.
                if (FilesAndMedia.isImage(media.extension) && (media.entity === Entity.product || media.entity === Entity.manufacturer || media.entity === Entity.caseProject)) {
                    FilesAndMedia.cropToBounds(media.fileName, media.extension, path, path)
                }
                // Stores the file name chosen above so later lookups can use it.
                MediaRepository.flag(media.mediaGUID, LocalFlagMedia.downloaded.flag)
                MediaRepository.setFileName(media.mediaGUID, media.fileName)
            } else if (code == 404 || code == 403 || code == 401) {
                MediaRepository.flag(media.mediaGUID, LocalFlagMedia.downloaded.flag)
            } else {
                Log.e("MediaController", "Synchronization (Media) - Image file could not be downloaded: " + mediaListing.get(index).route + " - " + code)
            }
            // Both success and failure count the item's size off the pending total before moving
            // to the next index.
            pendingSize = pendingSize - media.size
            pendingSize = if (pendingSize < 0) 0.0 else pendingSize
            EventBus.getDefault().post(mediaControllerhaspendingDownloadSize(totalSize, pendingSize))
            processDownloadMediaQueue(index + 1)
        }
    }

    /**
     * The folder string and the name are joined directly, so the folder must end with a separator;
     * a null folder becomes "". The canonical forms resolve "..". Appending the separator to the
     * prefix stops "/a/docs2/x" passing for base "/a/docs". Any exception, such as an IOException
     * from canonicalFile, yields false.
     */
    private fun isInsideFolder(folder: String?, name: String): Boolean {
        return try {
            val base = File(folder ?: "").canonicalFile
            val target = File((folder ?: "") + name).canonicalFile
            val prefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
            target.path.startsWith(prefix)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The file name is the product code plus the extension, matching the name the download queue
     * gives products; the file's existence is not checked.
     */
    fun getProductImageURL(product: Product): URI? {
        val media = product.productImage
        if (media != null) {
            val mediaPath = FilesAndMedia.getMediaPath(media)
            val code = product.code
            return URI(mediaPath?.path + code + "." + media.extension)
        }
        return null
    }

    /**
     * Uses the same product folder and code-based name as the download queue; returns null when
     * there is no image.
     */
    fun getProductImageURL(productImage: Media? = null, productCode: String): String? {
        if (productImage != null) {
            return FilesAndMedia.getProductImagesPath(productImage.entityGUID, productImage.mediaGUID) + productCode + "." + productImage.extension
        }
        return null
    }

    /**
     * Always points at avatar.jpg in the contact's folder, without checking that it exists.
     */
    fun getContactAvatarImage(contactGUID: String): URI {
        return URI(FilesAndMedia.getContactDocsPath(contactGUID) + "avatar.jpg")
    }


    /**
     * Returns a URI only when the GUID and extension are non-empty and the file exists; the name
     * matches the manufacturer naming used when downloading.
     */
    fun getBrandImageURL(media: Media): URI? {
        return if (!media.entityGUID.isEmpty() && !media.extension.isEmpty() && File(FilesAndMedia.getBrandPath() + media.entityGUID + "." + media.extension).exists()) {
            URI(FilesAndMedia.getBrandPath() + media.entityGUID + "." + media.extension)
        } else null
    }

    fun getProjectImage(project: Project): URI? {

        // Takes the first record linked to the project; the empty order string leaves the row
        // order to the query.
        val media = MediaRepository.get(arrayOf(
            Clause("AND", "entityGUID='${project.GUID}'")
        ), "").firstOrNull()

        // The file name is code plus extension, as the download queue names caseProject files.
        return if (media !== null){
            URI(
                FilesAndMedia.getCaseProjectPath(media.entityGUID) +
                        media.code + "." + media.extension
            )
        } else null

    }


    fun saveFolderAndPushToServer(folderName: String, entity: Entity, mediaEntityGUID: String, parentGUID: String = "", callback: (Boolean) -> Unit){


        // The new UUID is used both as the GUID and as the code of the folder record, which is
        // stored as uploadPending.
        val guid = UUID.randomUUID().toString()
        addFolder(guid,entity, mediaEntityGUID, LocalFlagMedia.uploadPending.flag, guid, folderName, parentGUID)


        // recuperar el registre guardat a BBDD local
        val mediaSaved =  find(guid)



        // Fer push al servidor
        if (mediaSaved !== null) {
            pushMedia(
                media = mediaSaved,
                callback = { status, _ ->
                    if (status) {
                        print("S'ha guardat bé en local i s'ha pujat bé")
                        callback(true)
                    } else {
                        print("S'ha guardat bé en local pero ha fallat el push al server")
                        callback(false)
                    }
                })
        }else {

            // The local folder record is kept, and the caller only gets false.
            print("s'ha guardat correctament en local pero no s'ha pogut fer push.\nNo hem trobat el media a BBDD")

            callback(false)
        }
    }

    // Save and Push newly made IMAGES to Server
    fun saveMediaAndPushToServer(imgData: Bitmap, entity: Entity, mediaEntityGUID: String, parentGUID: String = "", ext: String = "jpg", mediaDescription: String = dateToString(
        Date(), DateFormat.humanReadableDateAndTime.format, TimeZoneType.local), callback: (Boolean, String?) -> Unit
    ) {

        // Guardem les dades a la base de dades de l'android
        val guid = UUID.randomUUID().toString()

        // The record is written first, then read back with find, so pushMedia works with the
        // stored version.
        saveMediaLocal(guid, ext, mediaDescription, imgData, entity, mediaEntityGUID, parentGUID) { success ->
            if (success) {
                // Si s'ha guardat bé en local fem push al servidor

                // recuperar el registre guardat a BBDD local
                val mediaSaved =  find(guid)

                // Fer push al servidor
                if (mediaSaved !== null) {
                    pushMedia(
                        media = mediaSaved,
                        callback = { status, id ->
                            if (status) {
                                print("S'ha guardat bé en local i s'ha pujat bé")
                                // Reports the server mediaGUID after a file upload; when pushMedia
                                // gives no id, the local guid is returned instead.
                                callback(true, id ?: guid)
                            } else {
                                print("S'ha guardat bé en local pero ha fallat el push al server")
                                callback(false, id ?: guid)
                            }

                        })
                }else {

                    print("s'ha guardat correctament en local pero no s'ha pogut fer push.\nNo hem trobat el media a BBDD")

                    // No id is returned here, since the record could not be read back.
                    callback(false, null)
                }
            }
        }

    }

    // TODO: Potser ens cal una manera de que la imatge guardada en local desaparegui si falla el push al server

    fun saveMediaLocal(guid: String, ext: String, mediaDescription: String, imgData: Bitmap, entity: Entity, mediaEntityGUID: String, parentGUID: String = "", callback: (Boolean) -> Unit){

        // Guardar el registre a BBDD local
       addMedia(guid, entity, mediaEntityGUID, ext, "", 0, LocalFlagMedia.uploadPending.flag, guid, 1, mediaDescription, imgData.byteCount.toDouble(), parentGUID)

        // Guardar la imatge a la carpeta corresponent

        val parentPath = MediaRepository.findParentsPath(guid)

        // The record must be added before findParentsPath(guid) can resolve its parent folders.
        // The size stored above is the bitmap's byteCount, its in-memory size, not the size of the
        // written file.
        FilesAndMedia.saveImageFor(entity, BitmapUtils.convertBitmapToByteArray(imgData), mediaEntityGUID, mediaDescription, ext, parentPath)


        // Always reports true; the outcome of the write is not checked here.
        callback(true)
    }

    fun pushMedia(media: Media, callback: (Boolean, String?) -> Unit) {


          // The path holds the entity name, converted by RelatedEntity, and the owning entity's
          // GUID.
          val endPoint =
              "medias/insert/${ RelatedEntity.convertSQLiteEntityToMongoEntity(media.entity.stringValue)}/${media.entityGUID}"

          HttpController.addDATA(endPoint, media.toJSON()) { response ->
              if (response.success) {

                  // The first element of the response data is read as an object keyed by
                  // media.code, whose value is the server ID; the local record is then rekeyed to
                  // that ID.
                  val data = response.data
                  if (data != null) {

                      // local media ID
                      val localID = media.mediaGUID

                      // Fer updateLocalIDWithServerID per canviar el id local amb el que rebem del servidor
                      val serverID = data.first().asJsonObject.get(media.code).asString

                      // Actualitzar IDs a Android
                      MediaRepository.updateLocalIDWithServerID(localID, serverID, serverID)


                      // Fer un find(serverID)
                      val returnedMedia = MediaRepository.find(serverID)

                      // Reading the record back by the server ID confirms the rekey before going
                      // on.
                      if (returnedMedia !== null) {

                          // Folders have no file, so they are flagged downloaded at once with a
                          // null id; files are uploaded, and the server GUID is passed on with the
                          // upload result.
                          if (returnedMedia.isFolder) {
                              // Si no cal fer UPLOAD d'imatges canviem flag de uploadPending a Downloaded i cridem al callback
                              flag(returnedMedia.mediaGUID, LocalFlagMedia.downloaded.flag)
                              callback(true, null)
                          } else {
                              // Si cal fer upload
                              uploadMediaToServer(returnedMedia) {
                                  callback(it, returnedMedia.mediaGUID)
                              }
                          }
                      } else {
                          // Si per algun motiu no trobem el Media
                          callback(false, null)
                      }
                  } else {
                      // A successful response without data counts as a failed push.
                      callback(false, null)
                  }

              } else {
                  // Si el push falla
                  callback(false, null)
              }
          }

      }

    /**
     * Only updates the local record and returns its GUID.
     */
    fun updateMedia(media: Media): String {
        //TODO: Falta fer el push al servidor??
        MediaRepository.updateMedia(media)
        return media.mediaGUID
    }

    internal fun uploadMediaToServer(media: Media, callback: (Boolean) -> Unit) {

        // The parent folder path places the file inside its nested folders; the order path below
        // leaves it out.
        val parentPath = MediaRepository.findParentsPath(media.mediaGUID)

        // The file is found by description plus extension under the entity's folder; prospect uses
        // the account folder, and company the general media folder.
        val path = when (media.entity){
            Entity.product -> FilesAndMedia.getProductDocsPath(media.entityGUID) + parentPath + media.description + "." + media.extension
            Entity.account -> FilesAndMedia.getAccountDocsPath(media.entityGUID) + parentPath + media.description + "." + media.extension
            Entity.lead -> FilesAndMedia.getLeadsDocsPath(media.entityGUID) + parentPath + media.description + "." + media.extension
            Entity.opportunity -> FilesAndMedia.getOpportunitiesDocsPath(media.entityGUID) + parentPath + media.description + "." + media.extension
            Entity.contact -> FilesAndMedia.getContactDocsPath(media.entityGUID) + parentPath + media.description + "." + media.extension
            Entity.suspect -> FilesAndMedia.getSuspectsDocspath(media.entityGUID) + parentPath + media.description + "." + media.extension
            Entity.caseEntity -> FilesAndMedia.getCasesDocsPath(media.entityGUID) + parentPath + media.description + "." + media.extension
            Entity.task -> FilesAndMedia.getTaskDocsPath(media.entityGUID) + parentPath + media.description + "." + media.extension
            Entity.prospect -> FilesAndMedia.getAccountDocsPath(media.entityGUID) + parentPath + media.description + "." + media.extension
            Entity.company -> FilesAndMedia.getGeneralMediaPath() + parentPath + media.description + "." + media.extension
            Entity.order -> FilesAndMedia.getOrderDocPath(media.entityGUID) + media.description + "." + media.extension
            else  -> ""
        }

        // Uploads the file under the form field "file" to an endpoint keyed by the media code.
        HttpController.uploadFILE("medias/upload/${media.code}", path, "file") { res ->
            if (res) {
                // Only a successful upload clears uploadPending; on failure the flag stays.
                flag(media.mediaGUID, LocalFlagMedia.downloaded.flag)
                callback(true)
            } else {
                // El upload ha fallat
                callback(false)
            }
        }
    }

    /**
     * Defaults: empty search, complementary 1, ascending name sort, no level filter.
     */
    fun getMediaItems(searchText: String = "", entity: Entity, entityGUID: String, complementary: Int = 1, sortBy: SortByMediaType = SortByMediaType.nameAsc, level: MediaLevel? = null): ArrayList<Media> {
        return MediaRepository.findMediaForItem(searchText, entity, entityGUID, complementary, sortBy, level)
    }

    /**
     * Loads the full matching list only to test whether it is empty; hasMediaItemsSimple leaves
     * the check to the repository.
     */
    fun hasMediaItems(entity: Entity, entityGUID: String, complementary: Int = 1): Boolean {
        return MediaRepository.findMediaForItem("", entity, entityGUID, complementary).isNotEmpty()
    }

    fun hasMediaItemsSimple(entity: Entity, entityGUID: String): Boolean{
        return MediaRepository.hasMediaSimple(entity, entityGUID)
    }

    fun flag(mediaGUID: String, flag: Int){
        MediaRepository.flag(mediaGUID, flag)
    }

    fun findChildsFrom(searchText: String = "", parentGUID: String, sortBy: SortByMediaType = SortByMediaType.nameAsc, level: MediaLevel? = null): ArrayList<Media> {
        return MediaRepository.findChildsFrom(searchText, parentGUID, sortBy, level)
    }

    fun find(GUID: String): Media?{
        return MediaRepository.find(GUID)
    }

    /**
     * Counts by loading every downloaded record with complementary 1.
     */
    fun countItemsDownloaded(): Int {
        return MediaRepository.get(arrayOf(
            Clause("AND"," media.complementary = 1" ),
            Clause("AND", " media.flag = " + LocalFlagMedia.downloaded.flag)
        ), "").size
    }

    companion object {
        /**
         * Created on the first sharedInstance call and reused; constructing MediaController
         * directly gives an object with its own separate queue and state.
         */
        private var instance: MediaController? = null

        fun sharedInstance(): MediaController {
            if (instance == null) {
                instance = MediaController()
            }
            return instance!!
        }
    }
}
