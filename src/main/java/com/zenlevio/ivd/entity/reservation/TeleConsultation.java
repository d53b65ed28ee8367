/*
 * Holds one tele-consultation record as a bean: scalar fields, references to people, organs, the
 * patient and code entries, and six sets of related items. Setting the application time also fills
 * six int calendar fields, so year, month, day and hour can be read without re-reading the date.
 * The add and remove helpers for the expert-plan and opinion sets keep each child's link back to
 * this record in step with set membership, while the other four sets hold plain references.
 * Equality and hashing rest only on the inherited id.
 */
package com.zenlevio.ivd.entity.reservation;

import com.lornenia.entity.BaseEntity;
import com.zenlevio.ivd.entity.base.DiseaseCode;
import com.zenlevio.ivd.entity.base.Organ;
import com.zenlevio.ivd.entity.base.Patient;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.entity.sys.SysCode;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TeleConsultation extends BaseEntity implements Serializable {

    private Person cancelPerson;
    private String code;
    private String appState;
    private String dicomState;
    private String videoConferencing;
    private String url;
    private Date collectTime;
    private String appClasses;
    private String appType;
    private String appWay;
    private String hasDispute;
    private String display;
    private String reportType;
    private String way;
    private SysCode condition;
    private SysCode payMethod;
    private Patient patient;
    private String bed;
    private String sourceOfPatient;
    private String inOutNumber;
    /**
     * Kept as a String rather than a Date, so no calendar fields are derived from it.
     */
    private String hopeTime;
    private Organ appSection;
    private Person doctor;
    private SysCode expertType;
    private String requestSection;
    private Organ requestOrgan;
    private Person leader;
    private String clinicalDiagnosis;
    private String illnessHistory;
    private String clinicalSign;
    private String alreadyCheck;
    private String primaryDiagnosis;
    private String consultationPurpose;
    /**
     * A boxed Float, so an unset valuation is null, which is distinct from zero.
     */
    private Float valuation;
    private String family;
    private Organ respond;
    private String opinion;
    private String cancelType;
    private String cancelReason;
    private Person proposer;
    /**
     * The one date whose setter also fills the six int fields below; collectTime has no derived
     * values.
     */
    private Date appTime;

    /**
     * Derived from appTime by setAppTime but also settable one by one; they stay 0 until
     * setAppTime or their own setters run.
     */
    private int year;
    private int month;
    private int dayOfMonth;
    private int dayOfWeek;
    private int weekOfYear;
    private int hourOfDay;

    /**
     * Sets start empty rather than null so the add and remove helpers work on a new instance;
     * storing null through a set setter makes later add or remove calls throw NullPointerException
     * from contains.
     */
    private Set<Person> expertSet = new HashSet<>();

    private Set<SysCode> aidedDiagnosisSet = new HashSet<>();

    private Set<SysCode> telemedicineSet = new HashSet<>();

    private Set<DiseaseCode> icd10Set = new HashSet<>();

    /**
     * Together with opinionSet, the only sets whose helpers also set the child's link back to this
     * record.
     */
    private Set<ExpertConsultation> expertPlanSet = new HashSet<>();

    private Set<TeleOpinion> opinionSet = new HashSet<>();

    public Person getCancelPerson() {
        return cancelPerson;
    }

    public void setCancelPerson(Person cancelPerson) {
        this.cancelPerson = cancelPerson;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAppState() {
        return appState;
    }

    public void setAppState(String appState) {
        this.appState = appState;
    }

    public String getDicomState() {
        return dicomState;
    }

    public void setDicomState(String dicomState) {
        this.dicomState = dicomState;
    }

    public String getVideoConferencing() {
        return videoConferencing;
    }

    public void setVideoConferencing(String videoConferencing) {
        this.videoConferencing = videoConferencing;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(Date collectTime) {
        this.collectTime = collectTime;
    }

    public String getAppClasses() {
        return appClasses;
    }

    public void setAppClasses(String appClasses) {
        this.appClasses = appClasses;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppWay() {
        return appWay;
    }

    public void setAppWay(String appWay) {
        this.appWay = appWay;
    }

    public String getHasDispute() {
        return hasDispute;
    }

    public void setHasDispute(String hasDispute) {
        this.hasDispute = hasDispute;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public SysCode getCondition() {
        return condition;
    }

    public void setCondition(SysCode condition) {
        this.condition = condition;
    }

    public SysCode getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(SysCode payMethod) {
        this.payMethod = payMethod;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public String getBed() {
        return bed;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getSourceOfPatient() {
        return sourceOfPatient;
    }

    public void setSourceOfPatient(String sourceOfPatient) {
        this.sourceOfPatient = sourceOfPatient;
    }

    public String getInOutNumber() {
        return inOutNumber;
    }

    public void setInOutNumber(String inOutNumber) {
        this.inOutNumber = inOutNumber;
    }

    public String getHopeTime() {
        return hopeTime;
    }

    public void setHopeTime(String hopeTime) {
        this.hopeTime = hopeTime;
    }

    public Organ getAppSection() {
        return appSection;
    }

    public void setAppSection(Organ appSection) {
        this.appSection = appSection;
    }

    public Person getDoctor() {
        return doctor;
    }

    public void setDoctor(Person doctor) {
        this.doctor = doctor;
    }

    public SysCode getExpertType() {
        return expertType;
    }

    public void setExpertType(SysCode expertType) {
        this.expertType = expertType;
    }

    public String getRequestSection() {
        return requestSection;
    }

    public void setRequestSection(String requestSection) {
        this.requestSection = requestSection;
    }

    public Organ getRequestOrgan() {
        return requestOrgan;
    }

    public void setRequestOrgan(Organ requestOrgan) {
        this.requestOrgan = requestOrgan;
    }

    public Person getLeader() {
        return leader;
    }

    public void setLeader(Person leader) {
        this.leader = leader;
    }

    public String getClinicalDiagnosis() {
        return clinicalDiagnosis;
    }

    public void setClinicalDiagnosis(String clinicalDiagnosis) {
        this.clinicalDiagnosis = clinicalDiagnosis;
    }

    public String getIllnessHistory() {
        return illnessHistory;
    }

    public void setIllnessHistory(String illnessHistory) {
        this.illnessHistory = illnessHistory;
    }

    public String getClinicalSign() {
        return clinicalSign;
    }

    public void setClinicalSign(String clinicalSign) {
        this.clinicalSign = clinicalSign;
    }

    public String getAlreadyCheck() {
        return alreadyCheck;
    }

    public void setAlreadyCheck(String alreadyCheck) {
        this.alreadyCheck = alreadyCheck;
    }

    public String getPrimaryDiagnosis() {
        return primaryDiagnosis;
    }

    public void setPrimaryDiagnosis(String primaryDiagnosis) {
        this.primaryDiagnosis = primaryDiagnosis;
    }

    public String getConsultationPurpose() {
        return consultationPurpose;
    }

    public void setConsultationPurpose(String consultationPurpose) {
        this.consultationPurpose = consultationPurpose;
    }

    public Float getValuation() {
        return valuation;
    }

    public void setValuation(Float valuation) {
        this.valuation = valuation;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public Organ getRespond() {
        return respond;
    }

    public void setRespond(Organ respond) {
        this.respond = respond;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getCancelType() {
        return cancelType;
    }

    public void setCancelType(String cancelType) {
        this.cancelType = cancelType;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public Person getProposer() {
        return proposer;
    }

    public void setProposer(Person proposer) {
        this.proposer = proposer;
    }

    public Date getAppTime() {
        return appTime;
    }

    public void setAppTime(Date appTime) {
        // The field is stored before the calendar work, so a null appTime is kept here, but
        // Calendar.setTime then throws NullPointerException and the six derived fields keep their
        // old values.
        this.appTime = appTime;
        // Calendar.getInstance uses the default time zone and locale, so the same instant can
        // yield a different day, hour or week number on machines with other settings.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(appTime);
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 stores months as 1 to 12; a time in March
        // gives 3.
        month = calendar.get(Calendar.MONTH) + 1;
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Stored as Calendar returns it, 1 for Sunday through 7 for Saturday; a Tuesday gives 3.
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Follows the locale's first day of week and minimal days in the first week, so days at
        // the turn of the year may count as week 1 or as the last week of the previous year.
        weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        // 24-hour value from 0 to 23; a time of 14:05 stores 14.
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getYear() {
        return year;
    }

    /**
     * Each of these setters overwrites one derived value without touching appTime, so the two can
     * disagree until setAppTime runs again.
     */
    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    /**
     * Returns the stored set itself, so changes made through it bypass the add and remove helpers.
     */
    public Set<Person> getExpertSet() {
        return expertSet;
    }

    public void setExpertSet(Set<Person> expertSet) {
        this.expertSet = expertSet;
    }

    public void addExpert(Person obj) {
        // HashSet.add already ignores an element equal to one present, so adding a duplicate
        // leaves the set unchanged either way; membership follows Person's equals and hashCode.
        if (!expertSet.contains(obj)) {
            expertSet.add(obj);
        }
    }

    public void removeExpert(Person obj) {
        if (expertSet.contains(obj)) {
            expertSet.remove(obj);
        }
    }

    public Set<SysCode> getAidedDiagnosisSet() {
        return aidedDiagnosisSet;
    }

    public void setAidedDiagnosisSet(Set<SysCode> aidedDiagnosisSet) {
        this.aidedDiagnosisSet = aidedDiagnosisSet;
    }

    /**
     * Same pattern as addExpert: a repeated add changes nothing.
     */
    public void addAidedDiagnosis(SysCode obj) {
        if (!aidedDiagnosisSet.contains(obj)) {
            aidedDiagnosisSet.add(obj);
        }
    }

    /**
     * Removing a code that is not in the set is a no-op.
     */
    public void removeAidedDiagnosis(SysCode obj) {
        if (aidedDiagnosisSet.contains(obj)) {
            aidedDiagnosisSet.remove(obj);
        }
    }

    public Set<SysCode> getTelemedicineSet() {
        return telemedicineSet;
    }

    public void setTelemedicineSet(Set<SysCode> telemedicineSet) {
        this.telemedicineSet = telemedicineSet;
    }

    /**
     * Plain membership only; the code entry gets no reference back to this record.
     */
    public void addTelemedicine(SysCode obj) {
        if (!telemedicineSet.contains(obj)) {
            telemedicineSet.add(obj);
        }
    }

    public void removeTelemedicine(SysCode obj) {
        if (telemedicineSet.contains(obj)) {
            telemedicineSet.remove(obj);
        }
    }

    public Set<DiseaseCode> getIcd10Set() {
        return icd10Set;
    }

    public void setIcd10Set(Set<DiseaseCode> icd10Set) {
        this.icd10Set = icd10Set;
    }

    /**
     * Duplicates are decided by DiseaseCode's equals and hashCode, not by this class.
     */
    public void addIcd10(DiseaseCode obj) {
        if (!icd10Set.contains(obj)) {
            icd10Set.add(obj);
        }
    }

    public void removeIcd10(DiseaseCode obj) {
        if (icd10Set.contains(obj)) {
            icd10Set.remove(obj);
        }
    }

    public Set<ExpertConsultation> getExpertPlanSet() {
        return expertPlanSet;
    }

    /**
     * Replaces the set without calling setApplication on its members, so their links stay as they
     * were; addExpertPlan is the path that links them.
     */
    public void setExpertPlanSet(Set<ExpertConsultation> expertPlanSet) {
        this.expertPlanSet = expertPlanSet;
    }

    public void addExpertPlan(ExpertConsultation obj) {
        // The link is set only when the item is newly added; an item already in the set keeps
        // whatever application it currently points to.
        if (!expertPlanSet.contains(obj)) {
            expertPlanSet.add(obj);
            obj.setApplication(this);
        }
    }

    public void removeExpertPlan(ExpertConsultation obj) {
        if (expertPlanSet.contains(obj)) {
            // The link is cleared before removal and only for items found in the set, so removing
            // an absent item leaves its application untouched.
            obj.setApplication(null);
            expertPlanSet.remove(obj);
        }
    }

    public Set<TeleOpinion> getOpinionSet() {
        return opinionSet;
    }

    /**
     * Like setExpertPlanSet, swaps the reference without calling setConsultation on any member.
     */
    public void setOpinionSet(Set<TeleOpinion> opinionSet) {
        this.opinionSet = opinionSet;
    }

    public void addOpinion(TeleOpinion obj) {
        // Only a newly added opinion gets setConsultation(this); a repeat add neither re-links it
        // nor changes the set.
        if (!opinionSet.contains(obj)) {
            opinionSet.add(obj);
            obj.setConsultation(this);
        }
    }

    public void removeOpinion(TeleOpinion obj) {
        if (opinionSet.contains(obj)) {
            // Clears the opinion's consultation before taking it out; an opinion not in the set is
            // left pointing wherever it did.
            obj.setConsultation(null);
            opinionSet.remove(obj);
        }
    }

    @Override
    public int hashCode() {
        // The hash comes from id alone and is 0 when id is null, which matches equals: records
        // with equal ids get equal hashes.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof TeleConsultation)) {
            return false;
        }
        TeleConsultation other = (TeleConsultation) object;
        // Both ids null: the first clause holds through other.id == null and the second through
        // this.id == null, so two records without ids compare equal. This id null but other set:
        // the first clause fails. This id set: equal only if the ids are equal, so ids 7 and 7
        // give true, and 7 and null give false.
        return (this.id != null || other.id == null) && (this.id == null || this.id.equals(other.id));
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a subclass prints its own name, as in
        // com.zenlevio.ivd.entity.reservation.TeleConsultation[id=7].
        return getClass().getName() + "[id=" + id + "]";
    }

    public boolean isNeiMengGu() {
        // The constant comes first, so a null appWay gives false rather than throwing; the match
        // is exact and case-sensitive.
        return "mongoImage".equals(appWay);
    }
}
